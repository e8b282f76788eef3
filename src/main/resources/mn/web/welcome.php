<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<meta name="viewport" content="width=device-width">
<title>Welcome</title>
<script>
// Called by the dashboard for a link of its navigation bar: opens it in this page.
function MN_NavBarCheckLoadUrl(url, context) {
    window.location.href = url;
}
</script>
</head>
<body style="background:#202830;color:#ffffff;font-family:sans-serif">
<h1>Welcome</h1>
</body>
</html>

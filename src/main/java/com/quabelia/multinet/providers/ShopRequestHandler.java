/*
 * Keeps the owning ShopProvider's item totals in step with item messages from one sender on the
 * session. 'p' messages replace the whole list, 'a' messages and processRequest add granted
 * quantities and tell each ShopSink listener of a purchase, and 'f' messages report a failed
 * transaction to them. List changes happen while holding the provider's monitor, the lock its
 * synchronized methods also use.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.GameMessage;
import com.quabelia.multinet.core.ListenerList;
import com.quabelia.multinet.core.MNSession;
import com.quabelia.multinet.core.SessionEventAdapter;
import com.quabelia.multinet.core.UrlEncoder;

import java.util.ArrayList;
import java.util.HashMap;

/* for ShopProvider
 * Message handler for provider
 */
final class ShopRequestHandler extends SessionEventAdapter {
    private ShopProvider provider;
    MNSession bus;
    /**
     * Entries are cast to ShopSink when notified, so anything added here must implement it.
     */
    ListenerList listeners;

    public ShopRequestHandler(ShopProvider provider, MNSession bus) {
        this.provider = provider;
        this.bus = bus;
        this.listeners = new ListenerList();
        bus.addListener(this);
    }

    /**
     * Caller must hold the provider lock. Each grant is matched against totals by their count
     * field equalling the item id, a new TimedCount(type, 0) is appended when none matches, and
     * the grant quantity is added to that entry's timestamp field.
     */
    private TransactionResult applyTransaction(long clientTransactionId, long serverTransactionId, long corrUserId, ItemGrant[] items) {
        for (ItemGrant game_item : items) {
            int type = game_item.itemId;
            ArrayList<TimedCount> list = provider.pendingItems;
            TimedCount item = null;
            int length = list.size();
            boolean found = false;
            for (int i = 0; i < length && !found; i++) {
                item = list.get(i);
                if (item.count == type) {
                    found = true;
                }
            }
            // Without this reset item would keep the last entry examined, and the grant would be
            // added to the wrong total.
            if (!found) {
                item = null;
            }
            if (item == null) {
                item = new TimedCount(type, 0);
                provider.pendingItems.add(item);
            }
            item.timestamp += game_item.quantity;
        }
        // Each listener (a ShopSink) is told inside begin/endIteration, and endIteration runs even
        // if one throws.
        TransactionResult tr = new TransactionResult(clientTransactionId, serverTransactionId, corrUserId, items);
        provider.handler.listeners.beginIteration();
        try {
            int N = provider.handler.listeners.size();
            for (int i = 0; i < N; i++) {
                ((ShopSink) provider.handler.listeners.get(i)).notifyPurchase(clientTransactionId, serverTransactionId, null, true);
            }
        } finally {
            provider.handler.listeners.endIteration();
        }
        return tr;
    }

    /**
     * Rejects with null a negative client or server id or any unparsable item entry, else applies
     * all items under the provider lock. With ";" and ":" as separators, "3:2;9:1" yields entries
     * (3, 2) and (9, 1).
     */
    TransactionResult processRequest(HashMap headers, String semicolon, String colon) {
        long startTime = UrlEncoder.parseLong((String)headers.get("client_transaction_id"));
        long endTime = UrlEncoder.parseLong((String)headers.get("server_transaction_id"));
        long whose = UrlEncoder.parseLong((String)headers.get("corr_user_id"));

        String str_items = (String)headers.get("items_to_add");

        if (startTime < 0 || endTime < 0) {
            return null;
        }

        ArrayList<ItemGrant> items = parseItems(str_items, semicolon, colon);
        if (items == null) {
            return null;
        }

        synchronized (provider) {
            return applyTransaction(startTime, endTime, whose, items.toArray(new ItemGrant[items.size()]));
        }
    }

    /**
     * Parses "id, separator, value" into an ItemGrant when isValue is set, else a TimedCount;
     * returns null when the separator is missing or first (":4" gives sep 0) or a number fails,
     * and "1:2:3" fails on "2:3".
     */
    private static Object parseEntry(String item, boolean isValue, String colon) {
        int sep = item.indexOf(colon);
        Object result = null;
        try {
            if (sep > 0) {
                int id = Integer.parseInt(item.substring(0, sep));
                long val = Long.parseLong(item.substring(sep + 1));
                result = isValue ? new ItemGrant(id, val) : new TimedCount(id, val);
            }
        } catch (NumberFormatException e) {
        }
        return result;
    }

    private void handleApplyMessage(final String message) {
        ServerTimestamps header = ServerTimestamps.parse(message);
        if (header != null) {
            String payload = message.substring(header.bodyOffset);
            // Apply payloads put a newline between entries and a tab inside each one.
            ArrayList<ItemGrant> items = parseItems(payload, "\n", "\t");
            if (items != null) {
                applyTransaction(header.clientTransactionId, header.serverTransactionId, header.corrUserId,
                    items.toArray(new ItemGrant[items.size()]));
            }
        }
    }

    /**
     * split reads the separator as a regular expression while parseEntry matches its own
     * literally; an empty string splits into one empty entry, which fails, so the result is null
     * rather than an empty list.
     */
    private static ArrayList<ItemGrant> parseItems(String items, String semicolon, String colon) {
        String[] entries = items.split(semicolon);
        int length = entries.length;

        boolean valid = true;
        ArrayList<ItemGrant> output = new ArrayList<ItemGrant>();
        for (int i = 0; i < length && valid; i++) {
            ItemGrant item = (ItemGrant)parseEntry(entries[i], true, colon);
            if (item != null) {
                output.add(item);
            } else {
                valid = false;
            }
        }

        return valid ? output : null;
    }

    /**
     * After the ServerTimestamps header the payload is an error code, a tab and text; each
     * ShopSink receives notifyTransactionFailed with the header's user id, that code and the text
     * after the first tab.
     */
    private void handleFeedMessage(String message) {
        ServerTimestamps header = ServerTimestamps.parse(message);
        if (header != null) {
            String payload = message.substring(header.bodyOffset);
            // Without a tab (sep -1) the message is dropped, as with a non-numeric error code.
            int sep = payload.indexOf('\t');
            try {
                int errorCode = Integer.parseInt(payload.substring(0, sep));
                new FeedEntry(header.clientTransactionId, header.serverTransactionId, header.corrUserId, errorCode,
                    payload.substring(sep + 1));
                provider.handler.listeners.beginIteration();
                try {
                    int N = provider.handler.listeners.size();
                    for (int i = 0; i < N; i++) {
                        ((ShopSink) provider.handler.listeners.get(i)).notifyTransactionFailed(header.corrUserId, errorCode, payload.substring(sep + 1));
                    }
                } finally {
                    provider.handler.listeners.endIteration();
                }
            } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            }
        }
    }

    /**
     * Clears totals when the user changes and whenever the new id is 0, so repeated zeros still
     * clear, while the same nonzero id keeps them.
     */
    @Override
    public final void setUserId(long newUserId) {
        synchronized (provider) {
            if (newUserId == 0 || newUserId != provider.userId)
            {
                provider.userId = newUserId;
                provider.pendingItems.clear();
            }
        }
    }

    /**
     * The provider lock is held for every type, so handleApplyMessage meets applyTransaction's
     * locking rule.
     */
    @Override
    public final void onMessage(String sender, String message, GameMessage details) {
        synchronized (provider) {
            if (details == null && sender.equals("com.quabelia.mn.vi") && message.length() != 0) {
                char type = message.charAt(0);
                String payload = message.substring(1);
                if (type == 'f') {
                    handleFeedMessage(payload);
                } else if (type == 'g') {
                    // 'g' messages are ignored
                } else if (type == 'a') {
                    handleApplyMessage(payload);
                } else if (type == 'p') {
                    // A 'p' snapshot takes the session's user id and replaces all totals; an empty
                    // payload or any bad entry leaves an empty list.
                    provider.userId = bus.getMyUserId();
                    if (payload.length() > 0) {
                        String[] entries = payload.split("\n");
                        int length = entries.length;

                        boolean valid = true;
                        ArrayList<TimedCount> count = new ArrayList<TimedCount>();
                        for (int i = 0; i < length && valid; i++) {
                            TimedCount item = (TimedCount) parseEntry(entries[i], false, "\t");
                            if (item != null) {
                                count.add(item);
                            } else {
                                valid = false;
                            }
                        }
                        provider.pendingItems = valid ? count : new ArrayList<TimedCount>();
                    } else {
                        provider.pendingItems = new ArrayList<TimedCount>();
                    }
                }
            }
        }
    }
}

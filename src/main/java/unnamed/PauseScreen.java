/*
 * Keeps the pause screen's visibility flag and page; open sets both, and current returns the page.
 */
package unnamed;

/** The pause screen that TradeScene draws. */
public final class PauseScreen {
   public static boolean visible;
   private static int page;

   private PauseScreen() {
   }

   public static int current() {
      return page;
   }

   public static void open(int page) {
      PauseScreen.page = page;
      visible = true;
   }
}

/*
 * Global debug switches and a counter, all static and reset to zero or false in the static
 * initializer. assertThat prints a marked message to standard output only when the condition is
 * false and a message is given.
 */
package game;

public final class Debug {
   public static int counter;
   public static boolean debugFlag;
   public static boolean traceFlag;
   public static boolean logFlag;
   public static boolean profileFlag;
   public static boolean verboseFlag;

   static {
      counter = 0;
      debugFlag = false;
      traceFlag = false;
      logFlag = false;
      profileFlag = false;
      verboseFlag = false;
   }

   public static void increment() {
      counter++;
   }

   public static void log(String message) {
   }

   public static void assertThat(boolean condition, String message) {
      if(!condition && message != null) {
         try {
            System.out.print(" !!! ASSERT: ");
            System.out.println(message);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }
}

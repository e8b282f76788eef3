/*
 * Background thread calling CGame.loadNextStep until getLoadStep reaches 100; an exception stops
 * loading.
 */
package game;

final class LoadThread extends Thread {
	@Override
	public final void run() {
		try {
			while (CGame.getLoadStep() < 100) {
				CGame.loadNextStep();
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

}

package game;

final class LoadThread extends Thread {
	@Override
	public final void run() {
		try {
			// The loop runs until loading reaches 100; an exception stops loading early.
			while (CGame.getLoadProgress() < 100) {
				CGame.advanceLoading();
			}

		} catch (Exception error2) {
			error2.printStackTrace();

		}
	}

}

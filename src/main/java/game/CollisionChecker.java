/*
 * Tests whether a point lies inside a UI layout element's rectangle, edges included.
 */
package game;

public final class CollisionChecker {
	public static boolean hitTest(int layoutIndex, int elementIndex, int x, int y) {
		short[] box = UiLayout.getLayoutRect(layoutIndex, elementIndex);
		return GameUtils.isInRange(x, y, box[0], box[1], box[0] + box[2],
				box[1] + box[3]);
	}
}

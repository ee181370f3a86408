/**
 * Keyboard state polled once per game tick. update takes the next bitmask from a six-slot ring
 * queue, or the live keyState when the queue is empty. It records the new mask in lastKeys and the
 * bits just pressed in pressedKeys. isHeld reads the current mask and isPressed reads the fresh
 * presses. keyToBit turns several key codes, game actions or digits, into one shared bit, and
 * unknown codes give 0.
 */
public final class KeyInput {

private static int lastKeys;
private static int pressedKeys;
private static int heldKeys;
private static int pendingKeys;
private static int pendingCount;
public static int keyState;
private static int[] keyQueue = new int[6];
private static int queueHead;
private static int queueTail;

public static final void reset() {
	lastKeys = 0;
	pressedKeys = 0;
	heldKeys = 0;
	pendingKeys = 0;
	pendingCount = 0;
	keyState = 0;
	for (int i = 0; i < 6; i++) {
		keyQueue[i] = 0;
	}
	queueHead = queueTail = 0;
}

/**
 * Returns the queued masks in arrival order; queueTail wraps at 6.
 */
private static int nextKey() {
	if (queueHead == queueTail) {
		return keyState;
	}
	int k = keyQueue[queueTail];
	queueTail = (queueTail + 1) % 6;
	return k;
}

public static final void update() {
	int curKeys;
	// Only bits absent on the previous tick count as pressed; lastKeys 5 and current 7 give 2.
	pressedKeys = (curKeys = nextKey()) & ~lastKeys;
	lastKeys = curKeys;
	pendingCount++;
	// the same key pressed again within 4 updates counts as a double press
	if (pressedKeys != 0) {
		if (pendingKeys != 0 && pendingCount < 4 && pendingKeys == pressedKeys) {
			heldKeys = pressedKeys;
			pendingKeys = 0;
		} else {
			pendingCount = 0;
			heldKeys = 0;
			pendingKeys = pressedKeys;
		}
	} else if (heldKeys != 0) {
		heldKeys = 0;
	}
	
}

public static final boolean isHeld(int kc) {
	return (lastKeys & kc) != 0;
}

public static final boolean hasAnyInput() {
	return pressedKeys != 0;
}

public static final boolean isPressed(int kc) {
	// A zero mask asks whether nothing was newly pressed this tick.
	if (kc == 0 && pressedKeys == 0) {
		return true;
	}
	if ((pressedKeys & kc) != 0) {
		return true;
	}
	return false;
}

public static final int keyToBit(int code) {
	switch (code) {
	case -1:
	case 1:
	case 50:
		return 1;
	case -2:
	case 6:
	case 56:
		return 2;
	case -3:
	case 2:
	case 52:
		return 4;
	case -4:
	case 5:
	case 54:
		return 8;
	case 48:
		return 16;
	case 49:
		return 32;
	case 51:
		return 64;
	case 55:
		return 256;
	case 57:
		return 512;
	case 35:
		return 2048;
	case 42:
		return 1024;
	case -6:
	case 21:
		return 4096;
	case -7:
	case 22:
		return 8192;
	case -5:
	case 20:
	case 53:
		return 16384;
	case -11:
		return 32768;
	default:
		return 0;
	}
}
}

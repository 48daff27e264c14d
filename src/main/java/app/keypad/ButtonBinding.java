package app.keypad;

/**
 * Immutable key code and label, with one mutable state whose meaning depends on the touch listener
 * kind.
 */
public final class ButtonBinding {
    public final int keyCode;

    public final String label;

    // key index, button mask or trigger selector, depending on the touch listener kind
    public int state;

    /**
     * Leaves state at 0, so touch listener kinds 1 and 2 send nothing for this button.
     */
    public ButtonBinding(String str, int key) {
        this.label = str;
        this.keyCode = key;
    }

    public ButtonBinding(String str, int key, int initialState) {
        this.label = str;
        this.keyCode = key;
        this.state = initialState;
    }
}

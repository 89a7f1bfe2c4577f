/*
 * Keeps a remaining-characters label in step with a text area's length as keys are pressed,
 * released and typed. The label is looked up in the dialog by key. It shows only once the count
 * passes a warning threshold, and it turns red past a nearer threshold. Two strings are left out
 * of the count.
 */
package unnamed;

import java.awt.Color;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class CharacterCounter implements KeyListener {
    private final int limit;
    private final String key;
    private final MessageDialog window;
    private final TextArea textArea;
    private final int redThreshold;
    private final int warnThreshold;
    private final AppletClient app;
    private int lastCount;

    public CharacterCounter(AppletClient app, TextArea textArea, MessageDialog window, String key, int limit) {
        lastCount = 0;
        this.app = app;
        this.textArea = textArea;
        this.window = window;
        this.key = key;
        this.limit = limit;
        // The warning margin is a tenth of the limit, clamped to 10..200. Limit 500 gives margin
        // 50, so the label appears above 450.
        warnThreshold = limit - Math.max(10, Math.min(200, limit / 10));
        // The red margin is a twentieth of the limit, clamped to 10..50. Limit 500 gives margin
        // 25, so the label is red above 475.
        redThreshold = limit - Math.max(10, Math.min(50, limit / 20));
        update();
    }

    private final void update() {
        // Nothing changes unless the count differs from the last one seen. Since lastCount starts
        // at 0, an empty area leaves the label untouched at construction.
        if (lastCount != countChars()) {
            lastCount = countChars();
            CellButton label = findLabel();
            // A key that names no component in the window is skipped quietly.
            if (label != null) {
                label.setVisible(shouldShow());
                if (shouldShow()) {
                    label.setForeground(shouldHighlight() ? Color.RED : Color.BLACK);
                    label.setText(buildMessage());
                }
            }
        }
    }

    private final String buildMessage() {
        int remaining = limit - countChars();
        // Over the limit, label 124 shows the overflow as a positive number. For example, 505
        // characters against 500 shows 5.
        return remaining >= 0 ?
                app.getLabel(123).replace(StringTable.get(9157), String.valueOf(remaining)) :
                app.getLabel(124).replace(StringTable.get(9157), String.valueOf(-remaining));
    }

    private final CellButton findLabel() {
        return (CellButton) window.getComponent(key);
    }

    private final boolean shouldShow() {
        return countChars() > warnThreshold;
    }

    private final boolean shouldHighlight() {
        return countChars() > redThreshold;
    }

    /**
     * All three key events call update, so the label is refreshed whichever event fires after the
     * text changes.
     */
    public void keyPressed(KeyEvent event) {
        update();
    }

    public void keyReleased(KeyEvent event) {
        update();
    }

    public void keyTyped(KeyEvent event) {
        update();
    }

    /**
     * Occurrences of StringTable.get(562) and StringTable.get(8725) are not counted.
     */
    public int countChars() {
        return textArea.getText().replace(StringTable.get(562), "").replace(StringTable.get(8725), "").length();
    }
}

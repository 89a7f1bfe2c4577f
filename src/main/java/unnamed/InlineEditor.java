/*
 * Lets a bordered label add or edit slider rows in a scene. attach parses a spec, finds the combo
 * box it names and listens for scene actions. When the label fires and the combo's selected index
 * is not the target index, the selected item is split into a label and unit and used to find or
 * build a matching row. At the target index, a blank row is built and two text inputs appear
 * beside its slider. Pressing Enter in either input removes the new row when another slider
 * already has that label and unit, and otherwise applies the typed text. attach must run before
 * any action arrives.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class InlineEditor extends Control implements ActionListener {
    private BorderedLabel label;
    private ComboBox combo;
    private Map settings;
    /**
     * Combo index that opens free editing. It is -1 when the spec has no entry for it.
     */
    private int targetIndex;
    private SceneView scene;
    /**
     * Name prefixes of the elements in a row. Each element's name is a prefix, a separator and the
     * row index.
     */
    private String[] targetNames;

    public InlineEditor() {
        this.label = null;
        this.combo = null;
        this.settings = null;
        this.targetIndex = -1;
        this.targetNames = null;
    }

    public void attach(final SceneElement element, final String spec) {
        // Elements that are not a BorderedLabel are ignored, and every field keeps its null
        // default.
        if (element instanceof BorderedLabel) {
            this.settings = parseSpec(spec);
            this.label = (BorderedLabel)element;
            this.combo = (ComboBox)element.getScene().getElementByName((String) this.settings.get(StringTable.get(32119)));
            (this.scene = element.getScene()).addActionListener(this);
            // The value is trimmed before parsing, so a non-numeric entry throws
            // NumberFormatException here.
            this.targetIndex = (this.settings.containsKey(StringTable.get(32206)) ? Integer.parseInt(this.settings.get(StringTable.get(32206)).toString().trim()) : -1);
            // Assumes the spec holds this entry, since toString is called on the lookup result.
            this.targetNames = this.settings.get(StringTable.get(32217)).toString().split(StringTable.get(1195));
        }
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        if (actionEvent.getSource() == this.label) {
            if (this.combo.getSelectedIndex() == this.targetIndex) {
                this.startEdit();
            }
            else {
                // The selected item is split at the first separator into a label and a unit, and
                // both are trimmed.
                final String[] labelAndUnit = this.combo.getSelectedItem().split(StringTable.get(683), 2);
                for (int i = 0; i < labelAndUnit.length; ++i) {
                    labelAndUnit[i] = labelAndUnit[i].trim();
                }
                this.createEditor(labelAndUnit);
            }
        }
        else if (actionEvent.getSource() == this.combo) {}
    }

    private final void startEdit() {
        // Builds a row with an empty label and unit, or reuses a slider that already has both
        // empty. Any earlier inputs with these names are removed first, so only one pair exists.
        // The pair sits 130 px left and right of the slider's top link.
        final SeekBar seekBar = this.createEditor(new String[] { "", "" });
        this.scene.removeNamed(StringTable.get(32163));
        final TextInput labelInput = this.scene.addTextInput(seekBar.getCurrentValue() + 1, StringTable.get(32163), StringTable.get(32180), 12, 110, 16, new Keyframe(seekBar.getTopLink().x - 130, seekBar.getTopLink().y), true, false, false, true);
        final ComponentItem labelItem = (ComponentItem)this.scene.getElementByName(StringTable.get(32163));
        labelItem.setEditable(true);
        labelItem.setColors(Color.white, null, new Color(133, 150, 174));
        labelItem.setLinkName(seekBar.getLinkName());
        this.scene.removeNamed(StringTable.get(32185));
        final TextInput unitInput = this.scene.addTextInput(seekBar.getCurrentValue() + 2, StringTable.get(32185), StringTable.get(32202), 12, 110, 16, new Keyframe(seekBar.getTopLink().x + 130, seekBar.getTopLink().y), false, false, false, true);
        final ComponentItem unitItem = (ComponentItem)this.scene.getElementByName(StringTable.get(32185));
        unitItem.setEditable(true);
        unitItem.setColors(Color.white, null, new Color(133, 150, 174));
        unitItem.setLinkName(seekBar.getLinkName());
        // One listener serves both inputs. On Enter it collects the rows again, so sliders added
        // since startEdit are included in the duplicate check.
        final KeyAdapter keyAdapter = new KeyAdapter() {
            @Override
            public void keyTyped(final KeyEvent keyEvent) {
                if (keyEvent.getKeyChar() == '\n') {
                    final Vector[] vectors = EditorUtil.collectVectors(InlineEditor.this.scene, InlineEditor.this.targetNames);
                    if (InlineEditor.this.findMatch(new String[] { labelInput.getText(), unitInput.getText() }, vectors) != null) {
                        InlineEditor.this.scene.removeNamed(StringTable.get(32163));
                        InlineEditor.this.scene.removeNamed(StringTable.get(32185));
                        EditorUtil.removeRow(InlineEditor.this.scene, seekBar.getLabel());
                    }
                    else {
                        InlineEditor.this.scene.removeNamed(StringTable.get(32163));
                        seekBar.setLabel(labelInput.getText());
                        InlineEditor.this.scene.removeNamed(StringTable.get(32185));
                        seekBar.setUnit(unitInput.getText());
                    }
                }
            }
        };
        unitInput.addKeyListener(keyAdapter);
        labelInput.addKeyListener(keyAdapter);
    }

    /**
     * Returns an existing slider with the same label and unit when there is one. Otherwise it
     * picks an anchor, makes 32 px of room next to it, builds a new row under an unused index, and
     * labels the new slider. The row's labels are chained to 2 px above the slider. The result is
     * the first SeekBar in the built rows, or null.
     */
    private final SeekBar createEditor(final String[] labelAndUnit) {
        final SceneView scene = this.label.getScene();
        final AppContext appContext = scene.getAppContext();
        final String anchorName = (String) this.settings.get(StringTable.get(32156));
        final EditorUtil layout = EditorUtil.fromScene(scene);
        final Hashtable templates = layout.getTemplates();
        final int gridX = layout.getGridX();
        final int gridY = layout.getGridY();
        final Hashtable rowIndexes = layout.getRowIndexes();
        final HashSet usedIndexes = new HashSet<>();
        final Vector[] vectors = EditorUtil.collectVectors(scene, this.targetNames);
        final SeekBar match = this.findMatch(labelAndUnit, vectors);
        if (match != null) {
            return match;
        }
        // Uses the element named in the spec when one is given. Otherwise EditorUtil picks an
        // anchor from the collected rows.
        final SceneElement anchor = (anchorName == null) ? EditorUtil.pickAnchor(vectors) : scene.getElementByName(anchorName);
        EditorUtil.collectInto(vectors, usedIndexes);
        // The index comes from nextFreeIndex over the indexes already in use, and it names every
        // element of the new row.
        final int nextFreeIndex = EditorUtil.nextFreeIndex(100000, usedIndexes);
        EditorUtil.makeRoomForRow(scene, anchor, 32, true, false);
        final List rows = EditorUtil.buildRows(scene, appContext, layout, this.targetNames, nextFreeIndex, anchor, true, 10, templates, gridX, gridY, rowIndexes, layout.getRowCount());
        // Keeps the top y of the last slider found, for the alignment pass below. Example: a
        // slider top at 240 places the labels' link at 238.
        int y = 0;
        for (final String targetName : this.targetNames) {
            final SceneElement rowElement = scene.getElementByName(targetName + StringTable.get(13487) + nextFreeIndex);
            if (rowElement instanceof SeekBar) {
                final SeekBar seekBar = (SeekBar)rowElement;
                seekBar.setLabel(labelAndUnit[0]);
                seekBar.setUnit(labelAndUnit[1]);
                y = seekBar.getTopLink().y;
            }
        }
        // Runs after the slider loop so that y is already known when the labels are chained.
        for (final String targetName : this.targetNames) {
            final SceneElement rowElement = scene.getElementByName(targetName + StringTable.get(13487) + nextFreeIndex);
            if (rowElement instanceof BorderedLabel) {
                final Keyframe keyframe = rowElement.getTopLink();
                rowElement.addChainLink(new Keyframe(keyframe.x, y - 2));
            }
        }
        for (int k = 0; k < rows.size(); ++k) {
            if (rows.get(k) instanceof SeekBar) {
                return (SeekBar)rows.get(k);
            }
        }
        return null;
    }

    /**
     * Returns the first slider in any vector whose label text and unit both equal the given
     * strings exactly. Returns null when none matches.
     */
    private final SeekBar findMatch(final String[] labelAndUnit, final Vector[] vectors) {
        for (final Vector vector : vectors) {
            final Enumeration<SceneElement> elements = vector.elements();
            while (elements.hasMoreElements()) {
                final SceneElement sceneElement = elements.nextElement();
                if (sceneElement instanceof SeekBar) {
                    final SeekBar seekBar = (SeekBar)sceneElement;
                    if (labelAndUnit[0].equals(seekBar.getLabelText()) && labelAndUnit[1].equals(seekBar.getUnit())) {
                        return seekBar;
                    }
                }
            }
        }
        return null;
    }
}

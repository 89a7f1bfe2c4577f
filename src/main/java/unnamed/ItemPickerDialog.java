/*
 * Collects a fixed number of named items through addChoice and only packs and shows itself once
 * the last one arrives. The user types a name into the search field or picks one from the list.
 * Each key release refilters the list by prefix, and each selection copies the name into the field
 * and shows that item's description. The plus and minus buttons change a signed count for the item
 * named in the field, drawing on shared plus and minus budgets and per-item caps, and each change
 * redraws the summary. OK hands the title, names and counts to the app and disposes the dialog,
 * while closing the window disposes it without sending anything.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

class ItemPickerDialog extends MainFrame implements
ItemListener
, KeyListener, FocusListener
, ComponentHost
{

 /**
  * Size of the names, descriptions and counts arrays; addChoice fills exactly this many slots
  * before the dialog appears.
  */
 private int itemCount;
 /**
  * Starting plus budget; updateSummary also derives its plus-section padding from it, capped at
  * seven rows.
  */
 private int maxChoices;
 /**
  * Highest positive count one item may reach through the plus button.
  */
 private int perItemMax;
 /**
  * Highest magnitude a negative count may reach through the minus button.
  */
 private int perItemLimit;
 /**
  * Plus steps still available: spent when a count at or above zero goes up, refunded when a
  * positive count goes down.
  */
 private int plusLeft;
 private int minusLeft;
 private String title;
 private AppletClient app; 
 private ChatArea summaryView;
 private ChatArea selectionView;
 private ChatArea headerView;
 private List choices;
 private TextField searchField;
 private Button plusButton;
 private Button minusButton;
 private Button okButton;
 /**
  * Signed count per item, parallel to names: a positive value counts plus steps, a negative one
  * minus steps.
  */
 private int[] counts;
 private String[] names;
 private String[] descriptions;
 private int filled;
 /**
  * Length of the shortest name added so far, starting at 100; filterChoices lists a large set of
  * matches only once the prefix is at least this long.
  */
 private int minLength = 100;
 /**
  * Holds all content and is the container exposed through the ComponentHost methods.
  */
 private Panel listPanel = new Panel();

 public ItemPickerDialog(int itemCount,
 int maxChoices,
 int minusLeft,
 int perItemMax,
 int perItemLimit,
 String title,
 AppletClient app  ) {
  super(app.getLabel(53) + title);
  this .itemCount = itemCount;
  this .maxChoices = maxChoices;
  this .perItemMax = perItemMax;
  this.perItemLimit = perItemLimit;
  this .title = title;
  this.app = app;
  setBackground(Color.lightGray);
  setResizable( false);
  move( 30, 20);
  setLayout(new SpacedLayout( 64, 0 , 0));
  listPanel.setLayout(new SpacedLayout( 64, 0 , 0));
  Panel content = new Panel(new BorderLayout());
  listPanel.add( content);
  add( listPanel);
  Panel itemLayout = new Panel(new BorderLayout( 6, 6));
  content.add( StringTable.get( 1945), itemLayout);
  content.add( StringTable.get( 1963), CellButton.spacer( 6, 6));
  content.add( StringTable.get( 1957), CellButton.spacer( 6, 6));
  content.add( StringTable.get( 1952), CellButton.spacer( 6, 6));
  content.add( StringTable.get( 1940), CellButton.spacer( 6, 6));
  Panel rightHalf = new Panel(new BorderLayout( 6, 6));
  Panel gridRow = new Panel(new GridLayout( 1, 2, 6, 6));
  itemLayout.add( StringTable.get( 1945), gridRow);
  filled = 0;
  this .minusLeft = minusLeft;
  // The plus budget starts full at maxChoices, while the minus budget comes from the caller.
  plusLeft = this .maxChoices;
  counts = new int[ this .itemCount];
  names = new String[ this .itemCount];
  descriptions = new String[ this .itemCount];
  headerView= new ChatArea(app,30, 300 , true, true
,
false,
null, this , this );
  headerView.setInitialSize( 580 , 95 );
  selectionView = new ChatArea(app, 30, 300 , true, true
, false, null
, this , this  );
  selectionView.setInitialSize( 200, 80);
  summaryView = new ChatArea(app,30, 300 , true, true
,
false,
null, this ,  this );
  summaryView.setInitialSize( 200, 60 );
  summaryView.setBackground(Color.lightGray);
  itemLayout.add( StringTable.get( 1963), headerView);
  Font listFont = ChatArea.createFont( false, false, 16);
  choices = new List( 14);
  choices.setFont( listFont);
  choices.addItemListener( this );
  // Placeholder entry, shown until filterChoices clears and rebuilds the list after the last
  // addChoice.
  choices.add(app.getLabel(54));
  Panel leftHalf = new Panel(new BorderLayout( 6, 6));
  Panel nestedPanel = new Panel(new BorderLayout( 6, 6));
  Panel buttonPanel = new Panel(new BorderLayout( 6, 6));
  CellButton header = new CellButton(app.getLabel(55));
  header.setFont( ChatArea.createFont( false, false, 20));
  header.setBackground(Color.lightGray);
  header.setForeground(Color.blue);
  leftHalf.add( StringTable.get( 1963), header);
  leftHalf.add( StringTable.get( 1945), nestedPanel);
  nestedPanel.add( StringTable.get( 1963), buttonPanel);
  Font buttonFont = ChatArea.createFont( false, false, 18);
  searchField = new TextField();
  plusButton = new Button(StringTable.get(23128));
  minusButton = new Button(StringTable.get(22323));
  plusButton.setForeground(Color.green);
  minusButton.setForeground(Color.red);
  plusButton.setFont( buttonFont);
  minusButton.setFont( buttonFont);
  searchField.setFont( buttonFont);
  // Key releases refilter the list, and gaining focus selects the whole field so that typing
  // replaces the previous name.
  searchField.addKeyListener( this );
  searchField.addFocusListener( this );
  Panel wrap = new Panel(new BorderLayout( 3, 3));
  wrap.add( StringTable.get( 1940), minusButton);
  wrap.add( StringTable.get( 1952), plusButton);
  wrap.add( StringTable.get( 1945), searchField);
  buttonPanel.add( StringTable.get( 1963), wrap);
  buttonPanel.add( StringTable.get( 1945), selectionView);
  buttonPanel.setBackground(Color.lightGray);
  nestedPanel.add( StringTable.get( 1945), choices);
  okButton = new Button(app.getLabel(56));
  okButton.setFont( buttonFont);
  rightHalf.add( StringTable.get( 1945), summaryView);
  rightHalf.add( StringTable.get( 1957), okButton);
  gridRow.add( leftHalf);
  gridRow.add( rightHalf);
  headerView.showText(app.getLabel(99 ), true
, false);
 }
 /**
  * Called by the list and also directly from addChoice with a null event, which works because the
  * event is never read. Entries starting with the StringTable 3415 text are not copied into the
  * field, so the field keeps its current text.
  */
 public void itemStateChanged( ItemEvent e) {
  String name = choices.getSelectedItem();
  if( name != null && !name.startsWith( StringTable .get( 3415 ))) {
   searchField.setText(name);  }
  updateSelection();
 }
 /**
  * Rebuilds the list from the names whose lower-cased form starts with the trimmed, lower-cased
  * field text; an empty field matches every name.
  */
 private final void filterChoices() {
  String prefix = searchField.getText().trim().toLowerCase();
  Vector matches = new Vector();
  for(int i = 0 ; i < names.length ; i++) {
   String name = names[i ];
   if(name.toLowerCase().startsWith(prefix)) {      matches.addElement(name);  }
  }
  choices.clear();
  // With more than 100 items, more matches than visible rows and a prefix shorter than the
  // shortest name, two lines with the match count replace the list. With 300 items, 14 rows and a
  // shortest name of four letters, a two-letter prefix matching 40 names shows the count, but a
  // four-letter prefix lists all of its matches.
  if(choices.getRows() < matches.size() && prefix.length() < minLength && itemCount > 100)
  {
   choices.addItem(app.getLabel(101));
   choices.addItem(StringTable.get(23123) + matches.size() + app.getLabel(102));
  }
  else if(matches.size() == 0) {
   choices.addItem(app.getLabel(100));  }
  else {
   for(int i = 0; i < matches.size(); i++) {
    choices.addItem((String)matches.elementAt(i));
  }
}
}
 /**
  * Shows the description of the item whose name matches the field text, ignoring case, or label
  * 103 when no name matches.
  */
 public void updateSelection() {
  String header = StringTable.get(23114);
  String entry;
  int index = findSelectedIndex();
  if(index >= 0) {  entry = header + descriptions[index];  }
  else {  entry = header + app.getLabel(103 );    }
  selectionView.clearContent();
  selectionView.showText(entry, true
, false);
 }
 public void updateSummary() {
  String header = app.getLabel(104);
  String plusList = app.getLabel(105) + plusLeft + StringTable.get(23089);
  String minusList = app.getLabel(106) + minusLeft + StringTable.get(23089);
  // Rows to fill in the plus section: maxChoices capped at seven, less one per item with a
  // positive count. With maxChoices 10 and two positive items, five filler rows follow; with more
  // than seven positive items the value goes negative and no filler is added.
  int rowsLeft = maxChoices > 7 ? 7 : maxChoices ;
  for(int k = 0; k  < itemCount; k++) {
   if(counts[k] > 0) {
    String label = AppletClient.buildLink(names[k], false
, StringTable.get(21042), StringTable.get( 927));
    plusList += label + StringTable.get(23102) + counts[k]+ StringTable.get(23106);
    rowsLeft--;
  }
   else if(counts[k] < 0) {
    String label = AppletClient.buildLink(names[k], false
, StringTable.get(21042), StringTable.get( 927));
    minusList += label + StringTable.get(23102) + counts[k]+ StringTable.get(23106);}
 }
  while(rowsLeft > 0) {
   plusList += StringTable.get( 12687);
   rowsLeft--;  }
  // Clearing and redrawing happen together under the dialog's lock, so two updateSummary calls
  // cannot interleave.
  synchronized (this )
{
  summaryView.clearContent();
  summaryView.showText( header + plusList + StringTable.get(23110) + minusList, true
, false);  }
 }
 /**
  * Calls after itemCount choices have been added are ignored. The final call shows the dialog and
  * brings the selection, the summary and the filtered list up to date.
  */
 public void addChoice(String name, String descr) {
  if(filled < itemCount) {
   choices.add(name);
   names[filled] = name;
   descriptions[filled] = descr;
   counts[filled] = 0;
   filled++;
   if(name.length() < minLength) {
    minLength = name.length();  }
   if(filled == itemCount) {
    pack();
    show();
    itemStateChanged(null);
    updateSummary();
    filterChoices();  }
}
}
 /**
  * Scans for the first name equal to the field text, ignoring case, and returns -1 when none
  * matches. With duplicate names, only the first one is ever adjusted.
  */
 private final int findSelectedIndex() {
  String text  = searchField.getText();
  if(text != null) {
   for(int i = 0; i < names.length; i++) {
    if(text.equalsIgnoreCase(names[i] ))
    {  return i;    }
  }
 }
   return -1;
 }
 /**
  * Every action is first published through the shared change support. OK sends the title together
  * with the names and counts arrays, then closes the dialog.
  */
 @Override
 public boolean action(Event event, Object arg) {
 AppletClient.changeSupport.firePropertyChange( StringTable.get( 8869),
 null, event ); 
  if(event.target == okButton) {
   app.sendCommandWithArgs(title, names, counts);
   dispose();
   return true;
 }
  // The buttons do nothing unless the field text names an item.
  if((event.target == plusButton) || (event.target == minusButton)) {
   int index = findSelectedIndex();
   if(index >= 0) {
    if(event.target == plusButton) {
     // Moving away from zero spends a budget step and respects the per-item cap; moving back
     // toward zero refunds a step with no check. With perItemMax 2 and plusLeft 3, two plus
     // presses take a count from 0 to 2 and plusLeft to 1. A third press is ignored, and a minus
     // press then gives 1 and plusLeft 2.
     if(counts[index] >= 0) {
      if(plusLeft > 0 && counts[index] < perItemMax) {
       counts[index]++;
       plusLeft--;
    }
     }
     else {
      counts[index]++;
      minusLeft++;
   }
 }
 else {
    // Mirrors the plus branch: a count at or below zero goes further negative only while minusLeft
    // is positive and its magnitude is below perItemLimit.
    if(counts[index] <= 0) {
     if(minusLeft > 0 && -counts[index] < perItemLimit) {
      counts[index]--;
      minusLeft--;
   }
    }
    else {
     counts[index]--;
     plusLeft++;
  }
  }
    updateSummary();
  }
 }
  return super.action(event, arg );
 }
 // used to handle window events
 @Override
 public boolean handleEvent(Event event)
{
 app.changeSupport.firePropertyChange( StringTable.get( 8869),
 null, event ); 
  if(event .id == Event . WINDOW_DESTROY )
 {
  this .dispose();
 }
  return super.handleEvent( event);
}

 public void keyPressed(  KeyEvent e ){}
 public void keyReleased( KeyEvent e ){  filterChoices();  }
 public void keyTyped(  KeyEvent e ){}
 public void focusGained( FocusEvent e){  searchField.selectAll();  }
 public void focusLost(   FocusEvent e){}
 /**
  * ComponentHost access goes to listPanel, and getDialog reports no dialog.
  */
 public void addComponents(Component[] comps){  ComponentUtil.addAll(listPanel, comps, 0 );}
 public Dimension getViewSize() {return listPanel.getSize();}
 public void removeComponents(Component[] comps ){
  ComponentUtil.removeAll(listPanel, comps);}
 public Container getContainer() { return listPanel;}
 public Dialog getDialog(){ return null ; }
}

package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TabManager implements Child, ConnectionListener, PropertyChangeListener, InputHandler, PaintHandler, MessageListener {

  public AppContext host;
  public Hashtable settings;
  private String name;
  private static final Map instances = new HashMap();
  protected StatsReporter log;

  // Entries by key
  protected final Map<String, ListEntry> pages = new ConcurrentHashMap<String, ListEntry>();
  // Keys ordered by most recent activity; newest first
  protected final CopyOnWriteArrayList<String> recentKeys = new CopyOnWriteArrayList<String>();
  // Page list received in a message
  protected final Map<String, ListEntry> pendingPages = new LinkedHashMap<String, ListEntry>();

  private final TooltipBase pendingText = new TooltipHtml(this);
  private final TooltipBase statusText = new PageStatusText(this);
  private final TooltipBase detachedText = new ClusterTooltip(this);
  private final TooltipBase settingsText = new CachedDescriptor(this);
  private final TooltipBase framesText = new FrameHandler(this);

  private final List<TooltipBase> texts = new CopyOnWriteArrayList<TooltipBase>();

  protected volatile List<String> tokens = Arrays.asList(StringTable.get(80020));

  private volatile ChatArea detachedPanel = null; // Dedicated popup window for panels

  // Cached state
  private String lastUserName = null;
  private boolean ready;
  private boolean enabled;
  private Boolean panelsShown = Boolean.FALSE;
  /**
   * menuMode and panelMode are kept as opposites everywhere they are set.
   */
  private boolean menuMode = AppletHost.useMenuPanel;
  private boolean panelMode = !menuMode;
  private boolean coloring = true;
  private boolean needsRefresh = true;

  protected boolean running = true;
  protected boolean hidden = true;
  protected boolean autoRun = false;
  protected boolean useTitle = false;
  protected boolean useSize = false;
  protected boolean showAll = true;
  protected boolean logEnabled = false;
  protected int minLimit = 200;
  protected int maxLimit = 500;            // Maximum number of kept entries of each kind
  protected int level = 0;                      // Display level, 0 to 2

  /**
   * invalidateTexts invalidates every text added here.
   */
  public TabManager() {
    texts.add(pendingText);
    texts.add(statusText);
    texts.add(detachedText);
    texts.add(settingsText);
    texts.add(framesText);
  }

  public boolean init(String name, AppContext context, ViewWindow window, Message args, Hashtable params) {
    TabManager existing;
    // The check and the insert share one lock, so only one manager registers per context even if
    // two starts race. A later start hands its settings to the existing manager and returns false.
    synchronized (instances) {
      existing = (TabManager) instances.get(context);
      if (existing == null) {
        instances.put(context, this);
      }
    }
    if (existing != null) {
      existing.applySettings(params);
      return false;
    }

    context.addPaintHandler(this);

    this.name = name;
    this.host = context;
    this.settings = params;
    this.log = new StatsReporter(context, name);

    AppletHost.changeSupport.addPropertyChangeListener(StringTable.get(2246), this);
    AppletHost.changeSupport.addPropertyChangeListener(StringTable.get(14411), this);
    AppletHost.changeSupport.addPropertyChangeListener(StringTable.get(-29999), this);
    AppletHost.changeSupport.addPropertyChangeListener(StringTable.get(14348), this);
    AppletHost.changeSupport.addPropertyChangeListener(StringTable.get(14399), this);
    AppletHost.changeSupport.addPropertyChangeListener(StringTable.get(22666), this);
    AppletHost.changeSupport.addPropertyChangeListener(StringTable.get(3239), this);

    context.storeValue(StringTable.get(85879), this);
    context.storeValue(StringTable.get(85885), this);
    context.storeValue(StringTable.get(81906), this);
    context.storeValue(StringTable.get(81916), this);
    context.storeValue(StringTable.get(81629), this);
    context.storeValue(StringTable.get(81809), this);
    context.storeValue(StringTable.get(81841), this);
    context.storeValue(StringTable.get(81862), this);
    context.storeValue(StringTable.get(81885), this);
    context.storeValue(StringTable.get(81927), this);
    context.storeValue(StringTable.get(81794), this);

    context.storeValue(StringTable.get(81639), this);
    context.storeValue(StringTable.get(81674), this);
    context.storeValue(StringTable.get(81768), this);
    context.storeValue(StringTable.get(81702), this);
    context.storeValue(StringTable.get(81745), this);

    context.storeValue(StringTable.get(81987), this);

    context.storeValue(StringTable.get(81943), this);
    context.storeValue(StringTable.get(81953), this);
    context.storeValue(StringTable.get(81969), this);
    context.setMessageListener(this);

    AppletHost.updateAccelerator();

    // The loop has no exit. An exception in one pass is logged, and the next pass runs a second
    // later.
    new Thread() {
      public void run() {
        while (true) {
          try {
            Thread.sleep(1000L);
            refreshStats();
          } catch (Exception ex) {
            host.logError(StringTable.get(87127), ex, null);
          }
        }
      }
    }.start();

    applySettings(params);
    return true;
  }

  private final void refreshStats() {
    // Statistics are gathered only while enabled and while a session is open.
    if (!enabled || !host.isSessionStarted()) return;
    int renderedCount = 0;
    Enumeration views = host.listWindows();
    while (views.hasMoreElements()) {
      log.increment(StringTable.get(6567));
      ViewWindow v = (ViewWindow) views.nextElement();
      ChatArea panel = findPanel(v);
      if (panel != null) {
        renderedCount++;
        log.increment(StringTable.get(85788));
      }
      MenuPanel menu = findMenu(v);
      if (menu != null) {
        renderedCount++;
        log.increment(StringTable.get(85796));
        List<ColumnController> buttons = menu.getButtons();
        int activeCnt = 0;
        for (ColumnController button : buttons) {
          if (button.isExpanded()) {
            activeCnt++;
            log.increment(StringTable.get(85804) + button.getTitle());
          }
        }
        log.increment(StringTable.get(85804) + activeCnt + StringTable.get(85809) + buttons.size());
      }
    }
    int total = 0;
    int removedCnt = 0;
    int positiveCnt = 0;
    for (String key : recentKeys) {
      ListEntry e = pages.get(key);
      if (e != null) {
        if (e.dismissed) {
          removedCnt++;
        } else {
          total++;
          if (e.count > 0) positiveCnt++;
        }
      }
    }
    log.increment(StringTable.get(85812) + total);
    log.increment(StringTable.get(85824) + positiveCnt);
    log.increment(StringTable.get(85835) + removedCnt);
    log.set(StringTable.get(85846) + total + StringTable.get(85856), positiveCnt);
    log.increment(StringTable.get(85863) + renderedCount);
    int popupCount = 0;
    Vector popups = PopupWindow.getInstances();
    synchronized (popups) {
      for (PopupWindow popup : (Vector<PopupWindow>) popups) {
        if (popup.getApp() == host) {
          popupCount++;
        }
      }
    }
    log.increment(StringTable.get(85871) + popupCount);
  }

  public void attachAll(AppContext context) {
    Enumeration views = context.listWindows();
    while (views.hasMoreElements()) {
      updateView((ViewWindow) views.nextElement());
    }
  }

  private final void applySettings(Hashtable params) {
    String userName = host.getUserName();
    // A change of user since the last apply drops every entry before the new settings are read.
    if (lastUserName != null && !lastUserName.equals(userName)) {
      reset();
    }
    lastUserName = userName;
    ready = true;
    enabled = true;
    needsRefresh = false;
    int newLevel = 0;
    menuMode = StringTable.get(12391).equals(params.get(StringTable.get(85769)));
    panelMode = !menuMode;
    useTitle = StringTable.get(12391).equals(params.get(StringTable.get(80028)));
    useSize = StringTable.get(8738).equals(params.get(StringTable.get(85776)));
    logEnabled = StringTable.get(8738).equals(params.get(StringTable.get(78279)));
    running = !StringTable.get(3536).equals(params.get(StringTable.get(85779)));
    autoRun = StringTable.get(8738).equals(params.get(StringTable.get(85782)));
    // A missing or unparseable level becomes 0. A number outside 0 to 2 is ignored by setLevel, so
    // the previous level stays.
    if (params.get(StringTable.get(85785)) != null) {
      try {
        newLevel = Integer.parseInt((String) params.get(StringTable.get(85785)));
      } catch (Exception ex) {
        newLevel = 0; // Falls back to level 0
      }
    }
    setLevel(newLevel);
    attachAll(host);
    refreshAll();
    if (pendingPages.isEmpty()) {
      saveSnapshot();
    }
    publishRecent();
  }

  // Central setter for the level, syncs the texts
  public void setLevel(int newLevel) {
    // Out-of-range values change nothing, not even the texts.
    if (newLevel < 0 || newLevel > 2) return;
    level = newLevel;

    PageStatusText pst = (PageStatusText) statusText;
    // Named and unnamed modes go back to 0 on every accepted level change.
    pst.setNamedMode(0);
    pst.setUnnamedMode(0);
    pst.setMode(newLevel);

    ((TooltipHtml) pendingText).setCompact(newLevel > 0);

    showAll = true;

    // Level 2 forces autoRun on and hidden off. Lower levels restore only showAll and leave
    // autoRun and hidden as they were.
    if (newLevel == 2) {
      showAll = false;
      autoRun = true;
      hidden = false;
    }
  }

  /**
   * Runs before any work. If the user changed while enabled, every entry is dropped and
   * the manager is disabled. Because ready is also cleared, the enable command stays ignored until
   * applySettings runs again.
   */
  private final boolean syncState() {
    String userName = host.getUserName();
    if (enabled && lastUserName != null && !lastUserName.equals(userName)) {
      reset();
      lastUserName = null;
      enabled = false;
      ready = false;
      panelsShown = Boolean.FALSE;
      needsRefresh = true;
      attachAll(host);
    }
    return enabled;
  }

  private final void invalidateTexts() {
    for (TooltipBase text : texts) {
      text.invalidate();
    }
  }

  public void updateView(ViewWindow v) {
    updateTabs(v, isEligible(v));
  }

  private final void updateTabs(final ViewWindow v, boolean eligible) {
    if (!(v instanceof BrowserFrame)) return;
    // Captured here, so the worker uses the eligibility and enabled state from the moment of the
    // call.
    final boolean shown = eligible && enabled;
    AppletHost.runOnWorker(new Runnable() {
      public void run() {
        MenuPanel menu = null;
        ChatArea rootPanel = v.getRootPanel();
        for (Element child : (List<Element>) rootPanel.getElements()) {
          if (child instanceof MenuPanel) {
            menu = (MenuPanel) child;
          }
        }
        if (shown && menuMode) {
          if (menu == null) {
            panelsShown = Boolean.TRUE;
            menu = new MenuPanel(TabManager.this, v, rootPanel);
            menu.firstButton.setTexts(statusText);
            menu.secondButton.setTexts(pendingText);
            menu.thirdButton.setTexts(settingsText);
            menu.fourthButton.setTexts(framesText);
            rootPanel.addElement(menu);
            updateMenuButtons(menu);
          }
          refreshMenu(menu);
        } else if (menu != null) {
          // The menu leaves the view's elements (before it is disposed of, as the view's paint drops a
          // disposed element itself), and its canvas the view; the view itself stays shown.
          rootPanel.removeChildAt(rootPanel.getElements().indexOf(menu));
          menu.dispose();
          rootPanel.setShown(false);
        }
        BrowserFrame browser = (BrowserFrame) v;
        Panel panelRoot = browser.getTopPanel();
        ChatArea sidePanel = null;
        if (browser instanceof BrowserFrame) {
          for (Component comp : browser.getTopPanel().getComponents()) {
            // Panels are recognised only by the name that createPanel gives them.
            if (comp instanceof ChatArea && StringTable.get(80455).equals(comp.getName())) {
              sidePanel = (ChatArea) comp;
              break;
            }
          }
        }
        if (shown && panelMode) {
          if (sidePanel == null) {
            panelsShown = Boolean.TRUE;
            sidePanel = createPanel(browser, browser);
            updatePanelText(sidePanel);
            panelRoot.add(StringTable.get(1940), sidePanel);
            AppletHost.validateComponent(browser);
          }
          adjustPanel(sidePanel);
        } else if (sidePanel != null) {
          panelRoot.remove(sidePanel);
          AppletHost.validateComponent(browser);
          sidePanel = null;
          // Null rather than FALSE, so the next hasPanels call rescans the views.
          panelsShown = null;
        }
      }
    });
  }

  private final ChatArea createPanel(Frame frame, BrowserFrame browser) {
    ChatArea panel = new ChatArea((AppletHost) host, 100, 1000, true, true, false);
    panel.setName(StringTable.get(80455)); // Lets the panel be found again among the frame's components
    panel.setSize(260, 260);
    panel.attach(frame, browser);
    panel.setAreaBackground(Color.WHITE);
    return panel;
  }

  private final void refreshMenu(MenuPanel menu) {
    for (ColumnController button : (List<ColumnController>) menu.getButtons()) {
      adjustPanel(button.getTimelineArea());
    }
    menu.updateFromSettings();
  }

  public void adjustPanel(ChatArea panel) {
    Frame parent = panel.getParentFrame();
    if (coloring && parent instanceof BrowserFrame) {
      panel.setSource(((BrowserFrame) parent).getRootPanel());
      panel.setBorderColor(null);
    }
  }

  private final void registerEntry(ListEntry e) {
    // Removing and reinserting at index 0 moves the key to the front, keeping recentKeys newest
    // first.
    boolean existed = recentKeys.remove(e.key);
    recentKeys.add(0, e.key);
    pages.put(e.key, e);
    // Announces only the first insert of a visible, named entry that is not already registered, so
    // repeated activity does not log it again.
    if (!existed && !e.dismissed && !e.isAnonymous() && !e.registered) {
      logAdd(e.name);
      e.registered = true;
    }
    trimEntries();
  }

  /**
   * Walks a copied array because keys are removed during the loop. Dismissed and visible keys are
   * capped separately at maxLimit, so up to twice maxLimit keys remain. With maxLimit 500, the
   * 501st visible key counted from the newest end is dropped. Trimmed entries leave only the
   * recent list and stay in pages.
   */
  private final void trimEntries() {
    int hiddenCnt = 0;
    int visCnt = 0;
    for (String key : recentKeys.toArray(new String[0])) {
      ListEntry e = pages.get(key);
      // A key with no entry is dropped, and logRemove gets the key itself rather than a page name.
      if (e == null) {
        recentKeys.remove(key);
        logRemove(key);
      } else if (e.dismissed) {
        hiddenCnt++;
        if (hiddenCnt > maxLimit) {
          recentKeys.remove(key);
        }
      } else {
        visCnt++;
        if (visCnt > maxLimit) {
          recentKeys.remove(key);
          logRemove(e.name);
          e.registered = false;
        }
      }
    }
  }

  private final void applyAllChannels() {
    if (!menuMode) return;
    Enumeration views = host.listWindows();
    while (views.hasMoreElements()) {
      MenuPanel menu = findMenu((ViewWindow) views.nextElement());
      if (menu != null) {
        menu.selectButton(menu.firstButton);
      }
    }
    log.increment(StringTable.get(84887));
  }

  public void refreshAll() {
    if (!syncState()) return;
    invalidateTexts();
    Enumeration views = host.listWindows();
    while (views.hasMoreElements()) {
      refreshView((ViewWindow) views.nextElement());
    }
    if (level != 2) {
      String joined = detachedText.getText();
      ChatArea panel = detachedPanel;
      if (panel != null) {
        panel.setText(joined, false);
      }
    }
  }

  private final void refreshView(ViewWindow v) {
    if (panelMode) {
      for (ChatArea panel : (List<ChatArea>) collectPanels(v)) {
        adjustPanel(panel);
        updatePanelText(panel);
        panelsShown = Boolean.TRUE;
      }
    }
    if (menuMode) {
      MenuPanel menu = findMenu(v);
      if (menu != null) {
        refreshMenu(menu);
        updateMenuButtons(menu);
        panelsShown = Boolean.TRUE;
      }
    }
  }

  private final void updatePanelText(ChatArea panel) {
    String text = statusText.getTitle() + statusText.getText();
    if (useTitle) {
      text += StringTable.get(10074) + pendingText.getTitle() + pendingText.getText();
    }
    if (useSize) {
      text += StringTable.get(10074) + framesText.getTitle() + framesText.getText();
    }
    panel.setText(text, false);
  }

  private final void updateMenuButtons(MenuPanel menu) {
    menu.setButtonActive(menu.secondButton, useTitle);
    menu.setButtonActive(menu.fourthButton, useSize);
    menu.setButtonActive(menu.thirdButton, showAll);
    menu.resetButtons();
  }

  private final void requestDetails(String pageName) {
    Message request = host.newEvent().create(StringTable.get(84875));
    request.setString(StringTable.get(2344), pageName);
    host.postEvent(request);
  }

  // Opens the detached panel window, or focuses it if it is already open
  private final void openPanelWindow(BrowserFrame b) {
    ChatArea existing = detachedPanel;
    if (existing != null) {
      existing.getParentFrame().requestFocus();
    } else { // No open panel, so make a new one
      Frame frame = new Frame(ClusterTooltip.getHeaderFragment());
      frame.setLayout(new BorderLayout());
      ChatArea panel = createPanel(frame, null);
      panel.setTitle(detachedText.getText());
      frame.add(StringTable.get(1945), panel);
      frame.setMinimumSize(new Dimension(300, 450));
      frame.setSize(300, 600);
      frame.setVisible(true);
      frame.addWindowListener(new WindowAdapter() {
        // Disposing triggers windowClosed, which clears detachedPanel.
        public void windowClosing(WindowEvent e) {
          frame.dispose();
        }

        public void windowClosed(WindowEvent e) {
          detachedPanel = null;
          log.increment(StringTable.get(87113));
        }
      });
      detachedPanel = panel;
    }
  }

  /**
   * Includes the top panel and the first three menu button panels. The fourth button's panel is
   * not collected.
   */
  private final List collectPanels(ViewWindow v) {
    List items = new ArrayList();
    ChatArea panel = findPanel(v);
    if (panel != null) {
      items.add(panel);
    }
    MenuPanel menu = findMenu(v);
    if (menu != null) {
      items.add(menu.firstButton.getTimelineArea());
      items.add(menu.secondButton.getTimelineArea());
      items.add(menu.thirdButton.getTimelineArea());
    }
    return items;
  }

  private final ChatArea findPanel(ViewWindow v) {
    Panel panelRoot = ((BrowserFrame) v).getTopPanel();
    Component[] children = panelRoot.getComponents();
    for (Component comp : children) {
      if (comp instanceof ChatArea && StringTable.get(80455).equals(comp.getName())) {
        return (ChatArea) comp;
      }
    }
    return null;
  }

  public MenuPanel findMenu(ViewWindow v) {
    if (v == null) return null;
    ChatArea rootPanel = v.getRootPanel();
    if (rootPanel == null) return null;
    MenuPanel menu = null;
    for (Element child : (List<Element>) rootPanel.getElements()) {
      if (child instanceof MenuPanel) {
        menu = (MenuPanel) child;
        break;
      }
    }
    return menu;
  }

  public void handle(ViewWindow v, Child child) {
    // Tabs are hidden unless the child is allowed and the view is still eligible.
    if (isAllowedChild(child) && isEligible(v)) return;
    updateTabs(v, false);
  }

  /**
   * A view qualifies only when its title lacks the excluded prefix, it is not loading, and every
   * child is allowed.
   */
  private final boolean isEligible(ViewWindow v) {
    String title = v.getTitle();
    if (title != null && title.startsWith(StringTable.get(80446))) return false;
    if (v.isLoading()) return false;
    Child[] children = v.getChildren();
    for (int i = 0; i < children.length; i++) {
      if (!isAllowedChild(children[i])) return false;
    }
    return true;
  }

  private final boolean isAllowedChild(Child child) {
    String childName = child.getName();
    return !StringTable.get(80422).equals(childName) && !StringTable.get(80433).equals(childName) && !StringTable.get(80439).equals(childName);
  }

  public boolean isCacheable() {
    return true;
  }

  private final boolean isKnownName(String name) {
    return name.equals(lastUserName) || host.hasKey(name);
  }

  public boolean handleSelection(String title, String nativeTitle, String id, String frameId, boolean nonLocal) {
    // Ignored unless the selection is non-local, the manager is enabled, and an id is given.
    if (!nonLocal || !enabled) return false;
    if (id == null) return false;
    String ownName = host.getUserName().trim();
    String t = title.trim();
    // Builds the name set from the title first, then each trimmed, non-empty piece of the native
    // title. Duplicates collapse and insertion order is kept. A title plus two distinct other
    // pieces gives three names, which counts as compound.
    String[] seenNames = nativeTitle.split(StringTable.get(9707));
    Set<String> names = new LinkedHashSet<String>();
    names.add(t);
    for (String s : seenNames) {
      String trimmed = s.trim();
      if (!trimmed.isEmpty()) {
        names.add(trimmed);
      }
    }
    boolean compoundName = names.size() > 2;
    // Compound names are skipped at level 0 before any entry is touched.
    if (compoundName && level == 0) return false;  // We skip compound names at level 0
    // Drop the own name and the known names
    Iterator<String> it = names.iterator();
    while (it.hasNext()) {
      String name = it.next();
      if (ownName.equalsIgnoreCase(name) || isKnownName(name)) {
        it.remove();
      }
    }
    String key = ListEntry.keyOf(names);
    // This comparison is case-sensitive, while the filter above ignores case, so the own
    // name never remains in the name set.
    if (ownName.equals(t)) { // The selection came from the own user: reset the entry's count and register it
      if (!names.isEmpty()) {
        ListEntry e = pages.get(key);
        if (e == null) {
          e = new ListEntry(names);
          if (e.name != null) {
            requestDetails(e.name);  // Entries without a name request no details
            e.registered = true;
          }
        }
        e.focused = true;
        e.lastResult = null;
        e.count = 0;
        registerEntry(e);
        refreshAll();
      }
      log.increment(StringTable.get(80136));
      return false;
    }
    if (!isKnownName(t)) {
      boolean hasPanels = hasPanels();
      boolean skip = id.contains(StringTable.get(80145));
      boolean skipAll = id.contains(StringTable.get(80156));

      if (!names.isEmpty()) {
        ListEntry e = pages.get(key);
        if (e == null) {
          e = new ListEntry(names);
          if (e.name != null) {
            requestDetails(e.name);  // Entries without a name request no details
            e.registered = true;
          }
        }
        if (e.persistent) {
          e.dismissed = false;
        }
        registerEntry(e);
        // When there are no panels and the entry is not dismissed, the entry has still been moved
        // to the front, but its count is untouched and the call falls through to return false.
        if (hasPanels || e.dismissed) {
          // An active popup for these names clears the entry's result and count
          PopupWindow popup = PopupWindow.findByNames(key);
          if (popup != null && popup.isActive()) {
            e.lastResult = null;
            e.count = 0;
            log.increment(StringTable.get(80170));
          } else {
            e.lastResult = id;
            if (e.count == 0) registerEntry(e);
            if (!skipAll) {
              e.count++;
              e.lastTime = System.currentTimeMillis();
            }
            if (hasPanels) {
              // A reset is requested only while running, with no popup for these names, for a
              // visible entry, and when the id lacks the skip-all marker.
              if (running && popup == null && (!e.dismissed && !skipAll)) {
                requestReset();
              }

              if (e.dismissed) {
                log.increment(StringTable.get(80177));
              } else {
                log.increment(StringTable.get(80188));
                // needsRefresh is cleared first, so channels are applied at most once each time it
                // is set.
                if (needsRefresh) {
                  needsRefresh = false;
                  applyAllChannels();
                }
              }
            }
          }
          refreshAll();
          if (!e.dismissed) {
            BrowserFrame scene = this.host.findScene(frameId);
            if (scene != null) {
              this.host.bindScene(scene, t, nativeTitle);
            }
          }
          // A dismissed entry always returns true. Otherwise autoRun suppresses the result unless
          // the id carries the skip marker.
          if (e.dismissed) return true;
          boolean autoSkip = autoRun && !skip;
          if (autoSkip) log.increment(StringTable.get(80200));
          return !autoSkip;
        }
      }
    }
    log.increment(StringTable.get(80219));
    return false;
  }

  public boolean hasPanels() {
    // panelsShown has three states. TRUE and FALSE are reused as they are. Null forces a scan of
    // every view and caches the outcome.
    Boolean lastPresent = panelsShown;
    if (lastPresent == null) {
      boolean has = false;
      Enumeration views = host.listWindows();
      while (views.hasMoreElements()) {
        ViewWindow next = (ViewWindow) views.nextElement();
        if (!collectPanels(next).isEmpty()) {
          has = true;
          break;
        }
      }
      lastPresent = has ? Boolean.TRUE : Boolean.FALSE;
    }
    panelsShown = lastPresent;
    return lastPresent.booleanValue();
  }

  public boolean isLazy() { return false; }

  public void onConnectFailed() {
  }

  public void onDisconnect() {
  }

  public void onMessage(Message message) {
  }

  public void onPong() {
  }

  public void onEvent(Message message) {
  }

  public void dispose() {
  }

  public void logCreated() {
    AppletHost.logDebug(StringTable.get(84764) + TabManager.class.getName());
  }

  public String getName() {
    return name;
  }

  public void propertyChange(PropertyChangeEvent event) {
    if (!syncState()) return;
    String property = event.getPropertyName();
    if ((StringTable.get(14411).equals(property) || StringTable.get(14399).equals(property)) && event.getSource() instanceof ViewWindow) {
      ViewWindow v = (ViewWindow) event.getSource();
      // Events from views of other hosts are ignored.
      if (host == v.getStyle()) {
        updateView(v);
      }
    } else if (StringTable.get(2246).equals(property) && event.getNewValue() instanceof ViewWindow) {
      ViewWindow v = (ViewWindow) event.getNewValue();
      if (host == v.getStyle()) {
        updateView(v);
        refreshView(v);
      }
    } else if (StringTable.get(22666).equals(property)) {
      ViewWindow v = (ViewWindow) event.getSource();
      if (host == v.getStyle()) {
        for (ChatArea panel : (List<ChatArea>) collectPanels(v)) {
          adjustPanel(panel);
        }
      }
    } else if (StringTable.get(3239).equals(property)) {
      if (detachedPanel != null) {
        detachedPanel.getParentFrame().dispose();
      }
    } else if ((StringTable.get(14348).equals(property) && !((Boolean) event.getNewValue()).booleanValue()) || StringTable.get(-29999).equals(property)) {
      PopupWindow popup = (PopupWindow) event.getSource();
      if (host == popup.getApp()) {
        ListEntry e = pages.get(ListEntry.keyOf(popup.getRawNames()));
        if (e != null) {
          e.lastResult = null;
          e.count = 0;
          refreshAll();
        }
      }
    }
  }

  public boolean handleInput(String c, String args, String line, Frame frame) {
    if (StringTable.get(81629).equals(c)) {
      refreshAll();
      return true;
    } else if (StringTable.get(81639).equals(c)) {
      saveSnapshot();
      log.increment(StringTable.get(81653) + (panelMode ? StringTable.get(81666) : StringTable.get(81670)));
      return true;
    } else if (StringTable.get(81674).equals(c)) {
      hidden = !hidden;
      refreshAll();
      log.increment(StringTable.get(81687) + hidden);
      return true;
    } else if (StringTable.get(81702).equalsIgnoreCase(c)) {
      if (!autoRun) {
        autoRun = true;
        refreshAll();
        log.increment(StringTable.get(81724) + autoRun);
      }
      return true;
    } else if (StringTable.get(81745).equalsIgnoreCase(c)) {
      if (autoRun) {
        autoRun = false;
        refreshAll();
        log.increment(StringTable.get(81724) + autoRun);
      }
      return true;
    } else if (StringTable.get(81768).equalsIgnoreCase(c)) {
      autoRun = !autoRun;
      refreshAll();
      log.increment(StringTable.get(81724) + autoRun);
      return true;
    } else if (StringTable.get(81794).equals(c)) {
      menuMode = !menuMode;
      panelMode = !menuMode;
      attachAll(host);
      return true;
    } else if (StringTable.get(81809).equals(c)) {
      // A persistent entry with a nonzero count cannot be dismissed.
      ListEntry e = pages.get(ListEntry.keyOf(args));
      if (e != null && (!e.persistent || (e.count == 0))) {
        // At level 2, or for an anonymous entry, the key leaves the recent list but the entry
        // stays in pages. Otherwise it is marked dismissed and moved to the front.
        if (level == 2 || e.isAnonymous()) {
          log.increment(StringTable.get(81819));
          recentKeys.remove(e.key);
          logRemove(e.name);
          e.registered = false;
          e.focused = false;
        } else {
          log.increment(StringTable.get(81832));
          e.dismissed = true;
          registerEntry(e);
          logRemove(e.name);
          e.registered = false;
        }
        refreshAll();
      }
      return true;
    } else if (StringTable.get(81841).equals(c)) {
      ListEntry e = pages.get(ListEntry.keyOf(args));
      if (e != null) {
        log.increment(StringTable.get(81852));
        e.dismissed = false;
        registerEntry(e);
        refreshAll();
      }
      return true;
    } else if (StringTable.get(81862).equals(c)) {
      openPanelWindow((BrowserFrame) frame);
      refreshAll();
      log.increment(StringTable.get(81872));
      return true;
    } else if (StringTable.get(81885).equals(c)) {
      reset();
      refreshAll();
      log.increment(StringTable.get(81894));
      return true;
    } else if (StringTable.get(81906).equals(c)) {
      // Enabling requires a prior applySettings, since ready is false before that and after a
      // change of user.
      if (!enabled && ready) {
        enabled = true;
        attachAll(host);
      }
      return true;
    } else if (StringTable.get(81916).equals(c)) {
      // Disabling keeps the entries but clears every count and last result.
      if (enabled) {
        enabled = false;
        for (ListEntry e : pages.values()) {
          e.lastResult = null;
          e.count = 0;
        }
        invalidateTexts();
        attachAll(host);
      }
      return true;
    } else if (StringTable.get(81927).equals(c)) {
      toggleRunning();
      return true;
    } else if (c.equals(StringTable.get(81943))) { // Set the level (0/1/2)
      // args must be an integer, or Integer.parseInt throws out of this method. Out-of-range
      // levels are ignored, but views are still refreshed.
      setLevel(Integer.parseInt(args));
      refreshAll();
      return true;
    } else if (c.equals(StringTable.get(81953))) {
      ((PageStatusText) statusText).setNamedMode(Integer.parseInt(args));
      refreshAll();
      return true;
    } else if (c.equals(StringTable.get(81969))) {
      ((PageStatusText) statusText).setUnnamedMode(Integer.parseInt(args));
      refreshAll();
      return true;
    } else if (c.equals(StringTable.get(81987))) {
      // args must contain a colon. "a:b" gives command "a" and section "b". Without a colon,
      // substring(0, -1) throws.
      String command = args.substring(0, args.indexOf(':'));
      String section = args.substring(args.indexOf(':') + 1);
      if (section.contains(StringTable.get(9707))) {
        log.increment(StringTable.get(81995) + command);
        AppletHost.openTarget((AppletHost) host, host.getScene(), null, null, StringTable.get(12370) + section, false);
      } else {
        log.increment(StringTable.get(82006) + command);
        host.getScene().tryOpen(StringTable.get(82014) + section, false, false);
      }
      return true;
    }
    return false;
  }

  public void toggleRunning() {
    // Running can be toggled only while a session is open. The new state is stored as a
    // preference.
    if (!host.isSessionStarted()) return;
    running = !running;
    if (running) {
      requestReset();
    }
    refreshAll();
    log.increment(StringTable.get(81612) + running);
    host.putPreference(StringTable.get(81621), running ? StringTable.get(8738) : StringTable.get(3536));
  }

  public void requestReset() {
    host.switchScene(StringTable.get(6923));
  }

  private final void logAdd(String pageName) {
    // Skipped when logging is off, the name is null, or the name contains the string that splits
    // native titles.
    if (!logEnabled || pageName == null || pageName.contains(StringTable.get(9707))) return;
    Message event = host.newEvent().create(StringTable.get(81600));
    event.setString(StringTable.get(2344), pageName);
    host.postEvent(event);
  }

  private final void logRemove(String pageName) {
    if (!logEnabled || pageName == null || pageName.contains(StringTable.get(9707))) return;
    Message event = host.newEvent().create(StringTable.get(81585));
    event.setString(StringTable.get(2344), pageName);
    host.postEvent(event);
  }

  private final void publishRecent() {
    if (!logEnabled) return;
    Message event = host.newEvent().create(StringTable.get(81570));
    boolean any = false;
    for (String key : recentKeys) {
      if (!key.contains(StringTable.get(9707))) {
        ListEntry e = pages.get(key);
        if (e != null && !e.dismissed) {
          any = true;
          event.addValue(StringTable.get(2344), key);
        }
      }
    }
    if (any) host.postEvent(event);
  }

  private final void saveSnapshot() {
    if (useTitle) {
      host.postEvent(host.newEvent().create(StringTable.get(81562)));
    }
  }

  /**
   * Clears all page state and sets running back to true. Level, modes and the enabled state are
   * left as they are.
   */
  public void reset() {
    pages.clear();
    recentKeys.clear();
    pendingPages.clear();
    running = true;
    invalidateTexts();
  }

  public void handleMessage(Message message) {
    if (message.isType(StringTable.get(84811))) {
      String pageName = message.getString(StringTable.get(2344));
      String key = ListEntry.keyOf(pageName);
      ListEntry e = pages.get(key);
      if (e == null) {
        e = new ListEntry(pageName);
        pages.put(key, e);
      }
      byte statusByte = message.getByte(StringTable.get(11722));
      // Status byte 1 and 2 map to the two known statuses, and any other value to null.
      e.status = (statusByte == 1 ? StringTable.get(84819) : (statusByte == 2 ? StringTable.get(84826) : null));
      e.kind = message.getByte(StringTable.get(12915));
      e.label = message.getString(StringTable.get(1545));
      // persistent is the negation of the message flag.
      e.persistent = !message.getBoolean(StringTable.get(84831));
      // flag is overwritten only when the message carries it.
      if (message.hasValue(StringTable.get(11275))) {
        e.flag = message.getBoolean(StringTable.get(11275));
      }
      // Only a persistent entry with activity re-enters the recent list. A newly created entry is
      // kept in pages alone.
      if (e.persistent && e.count > 0) {
        e.dismissed = false;
        registerEntry(e);
      }
      refreshAll();
    } else if (message.isType(StringTable.get(84840))) {
      // The pending list is replaced as a whole. It is keyed by the raw page name, not by keyOf.
      synchronized (pendingPages) {
        pendingPages.clear();
        Vector items = message.getVector(StringTable.get(84849));
        for (Message item : (Vector<Message>) items) {
          String pageName = item.getString(StringTable.get(2344));
          ListEntry e = new ListEntry(pageName);
          byte statusByte = item.getByte(StringTable.get(11722));
          e.status = (statusByte == 1 ? StringTable.get(84819) : (statusByte == 2 ? StringTable.get(84826) : null));
          e.kind = item.getByte(StringTable.get(12915));
          e.label = item.getString(StringTable.get(1545));
          e.pinned = item.getBoolean(StringTable.get(84858));
          e.rank = item.getInt(StringTable.get(12919));
          pendingPages.put(pageName, e);
        }
      }
      // The handler is active only for this one refresh.
      pendingText.setActive(true);
      refreshAll();
      pendingText.setActive(false);
    } else if (message.isType(StringTable.get(84865))) {
      Vector pageNames = message.getVector(StringTable.get(2344));
      Vector flags = message.getVector(StringTable.get(11275));
      // Names and flags are parallel vectors. flags must be at least as long as pageNames, or get
      // throws. Unknown names are skipped.
      for (int i = 0; i < pageNames.size(); i++) {
        String pageName = (String) pageNames.get(i);
        Boolean flag = (Boolean) flags.get(i);
        String key = ListEntry.keyOf(pageName);
        ListEntry e = pages.get(key);
        if (e != null) {
          e.flag = flag;
        }
      }
      refreshAll();
    }
  }
}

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

  private final TooltipBase toggleHandler = new TooltipHtml(this);
  private final TooltipBase levelHandler = new PageStatusText(this);
  private final TooltipBase titleHandler = new ClusterTooltip(this);
  private final TooltipBase layoutHandler = new CachedDescriptor(this);
  private final TooltipBase frameHandler = new FrameHandler(this);

  private final List<TooltipBase> handlers = new CopyOnWriteArrayList<TooltipBase>();

  protected volatile List<String> tokens = Arrays.asList(StringTable.get(80020));

  private volatile ChatArea detachedPanel = null; // Dedicated popup window for panels

  // Cached state
  private String lastSource = null;
  private boolean ready;
  private boolean enabled;
  private Boolean cachedResult = Boolean.FALSE;
  /**
   * frameMode and panelMode are kept as opposites everywhere they are set.
   */
  private boolean frameMode = AppletHost.useMenuPanel;
  private boolean panelMode = !frameMode;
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
   * refreshHandlers invalidates every handler added here.
   */
  public TabManager() {
    handlers.add(toggleHandler);
    handlers.add(levelHandler);
    handlers.add(titleHandler);
    handlers.add(layoutHandler);
    handlers.add(frameHandler);
  }

  public boolean init(String name, AppContext sy, ViewWindow v, Message e, Hashtable p) {
    TabManager existing;
    // The check and the insert share one lock, so only one manager registers per context even if
    // two starts race. A later start hands its settings to the existing manager and returns false.
    synchronized (instances) {
      existing = (TabManager) instances.get(sy);
      if (existing == null) {
        instances.put(sy, this);
      }
    }
    if (existing != null) {
      existing.applySettings(p);
      return false;
    }

    sy.addPaintHandler(this);

    this.name = name;
    this.host = sy;
    this.settings = p;
    this.log = new StatsReporter(sy, name);

    AppletHost.changeSupport.addPropertyChangeListener(StringTable.get(2246), this);
    AppletHost.changeSupport.addPropertyChangeListener(StringTable.get(14411), this);
    AppletHost.changeSupport.addPropertyChangeListener(StringTable.get(-29999), this);
    AppletHost.changeSupport.addPropertyChangeListener(StringTable.get(14348), this);
    AppletHost.changeSupport.addPropertyChangeListener(StringTable.get(14399), this);
    AppletHost.changeSupport.addPropertyChangeListener(StringTable.get(22666), this);
    AppletHost.changeSupport.addPropertyChangeListener(StringTable.get(3239), this);

    sy.storeValue(StringTable.get(85879), this);
    sy.storeValue(StringTable.get(85885), this);
    sy.storeValue(StringTable.get(81906), this);
    sy.storeValue(StringTable.get(81916), this);
    sy.storeValue(StringTable.get(81629), this);
    sy.storeValue(StringTable.get(81809), this);
    sy.storeValue(StringTable.get(81841), this);
    sy.storeValue(StringTable.get(81862), this);
    sy.storeValue(StringTable.get(81885), this);
    sy.storeValue(StringTable.get(81927), this);
    sy.storeValue(StringTable.get(81794), this);

    sy.storeValue(StringTable.get(81639), this);
    sy.storeValue(StringTable.get(81674), this);
    sy.storeValue(StringTable.get(81768), this);
    sy.storeValue(StringTable.get(81702), this);
    sy.storeValue(StringTable.get(81745), this);

    sy.storeValue(StringTable.get(81987), this);

    sy.storeValue(StringTable.get(81943), this);
    sy.storeValue(StringTable.get(81953), this);
    sy.storeValue(StringTable.get(81969), this);
    sy.setMessageListener(this);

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

    applySettings(p);
    return true;
  }

  private final void refreshStats() {
    // Statistics are gathered only while enabled and while the host reports paused.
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
        for (ColumnController b : buttons) {
          if (b.isExpanded()) {
            activeCnt++;
            log.increment(StringTable.get(85804) + b.getTitle());
          }
        }
        log.increment(StringTable.get(85804) + activeCnt + StringTable.get(85809) + buttons.size());
      }
    }
    int total = 0;
    int removedCnt = 0;
    int positiveCnt = 0;
    for (String k : recentKeys) {
      ListEntry e = pages.get(k);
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
    Vector playlistPopups = PopupWindow.getInstances();
    synchronized (playlistPopups) {
      for (PopupWindow pp : (Vector<PopupWindow>) playlistPopups) {
        if (pp.getApp() == host) {
          popupCount++;
        }
      }
    }
    log.increment(StringTable.get(85871) + popupCount);
  }

  public void attachAll(AppContext sy) {
    Enumeration views = sy.listWindows();
    while (views.hasMoreElements()) {
      updateView((ViewWindow) views.nextElement());
    }
  }

  private final void applySettings(Hashtable p) {
    String newPass = host.getUserName();
    // A version change since the last apply drops every entry before the new settings are read.
    if (lastSource != null && !lastSource.equals(newPass)) {
      reset();
    }
    lastSource = newPass;
    ready = true;
    enabled = true;
    needsRefresh = false;
    int cnt = 0;
    frameMode = StringTable.get(12391).equals(p.get(StringTable.get(85769)));
    panelMode = !frameMode;
    useTitle = StringTable.get(12391).equals(p.get(StringTable.get(80028)));
    useSize = StringTable.get(8738).equals(p.get(StringTable.get(85776)));
    logEnabled = StringTable.get(8738).equals(p.get(StringTable.get(78279)));
    running = !StringTable.get(3536).equals(p.get(StringTable.get(85779)));
    autoRun = StringTable.get(8738).equals(p.get(StringTable.get(85782)));
    // A missing or unparseable level becomes 0. A number outside 0 to 2 is ignored by setLevel, so
    // the previous level stays.
    if (p.get(StringTable.get(85785)) != null) {
      try {
        cnt = Integer.parseInt((String) p.get(StringTable.get(85785)));
      } catch (Exception ex) {
        cnt = 0; // Falls back to level 0
      }
    }
    setLevel(cnt);
    attachAll(host);
    refreshAll();
    if (pendingPages.isEmpty()) {
      saveSnapshot();
    }
    publishRecent();
  }

  // Central setter for the level, syncs the handlers
  public void setLevel(int n) {
    // Out-of-range values change nothing, not even the handlers.
    if (n < 0 || n > 2) return;
    level = n;

    PageStatusText pst = (PageStatusText) levelHandler;
    // Named and unnamed modes go back to 0 on every accepted level change.
    pst.setNamedMode(0);
    pst.setUnnamedMode(0);
    pst.setMode(n);

    ((TooltipHtml) toggleHandler).setCompact(n > 0);

    showAll = true;

    // Level 2 forces autoRun on and hidden off. Lower levels restore only showAll and leave
    // autoRun and hidden as they were.
    if (n == 2) {
      showAll = false;
      autoRun = true;
      hidden = false;
    }
  }

  /**
   * Runs before any work. If the host version changed while enabled, every entry is dropped and
   * the manager is disabled. Because ready is also cleared, the enable command stays ignored until
   * applySettings runs again.
   */
  private final boolean syncState() {
    String newPass = host.getUserName();
    if (enabled && lastSource != null && !lastSource.equals(newPass)) {
      reset();
      lastSource = null;
      enabled = false;
      ready = false;
      cachedResult = Boolean.FALSE;
      needsRefresh = true;
      attachAll(host);
    }
    return enabled;
  }

  private final void refreshHandlers() {
    for (TooltipBase cache : handlers) {
      cache.invalidate();
    }
  }

  public void updateView(ViewWindow v) {
    boolean eligible = isEligible(v);
    updateTabs(v, eligible);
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
        if (shown && frameMode) {
          if (menu == null) {
            cachedResult = Boolean.TRUE;
            menu = new MenuPanel(TabManager.this, v, rootPanel);
            menu.firstButton.setPresets(levelHandler);
            menu.secondButton.setPresets(toggleHandler);
            menu.thirdButton.setPresets(layoutHandler);
            menu.fourthButton.setPresets(frameHandler);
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
        ChatArea textFieldAdapter = null;
        if (browser instanceof BrowserFrame) {
          for (Component comp : browser.getTopPanel().getComponents()) {
            // Panels are recognised only by the name that createPanel gives them.
            if (comp instanceof ChatArea && StringTable.get(80455).equals(comp.getName())) {
              textFieldAdapter = (ChatArea) comp;
              break;
            }
          }
        }
        if (shown && panelMode) {
          if (textFieldAdapter == null) {
            cachedResult = Boolean.TRUE;
            textFieldAdapter = createPanel(browser, browser);
            updatePanelText(textFieldAdapter);
            panelRoot.add(StringTable.get(1940), textFieldAdapter);
            AppletHost.validateComponent(browser);
          }
          adjustPanel(textFieldAdapter);
        } else if (textFieldAdapter != null) {
          panelRoot.remove(textFieldAdapter);
          AppletHost.validateComponent(browser);
          textFieldAdapter = null;
          // Null rather than FALSE, so the next hasPanels call rescans the views.
          cachedResult = null;
        }
      }
    });
  }

  private final ChatArea createPanel(Frame ctx, BrowserFrame browser) {
    ChatArea panel = new ChatArea((AppletHost) host, 100, 1000, true, true, false);
    panel.setName(StringTable.get(80455)); // Lets the panel be found again among the frame's components
    panel.setSize(260, 260);
    panel.attach(ctx, browser);
    panel.setAreaBackground(Color.WHITE);
    return panel;
  }

  private final void refreshMenu(MenuPanel menu) {
    for (ColumnController b : (List<ColumnController>) menu.getButtons()) {
      adjustPanel(b.getTimelineStyle());
    }
    menu.updateFromSettings();
  }

  public void adjustPanel(ChatArea s) {
    Frame parent = s.getParentFrame();
    if (coloring && parent instanceof BrowserFrame) {
      s.setSource(((BrowserFrame) parent).getRootPanel());
      s.setBorderColor((Color) null);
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
    for (String k : recentKeys.toArray(new String[0])) {
      ListEntry e = pages.get(k);
      // A key with no entry is dropped, and logRemove gets the key itself rather than a page name.
      if (e == null) {
        recentKeys.remove(k);
        logRemove(k);
      } else if (e.dismissed) {
        hiddenCnt++;
        if (hiddenCnt > maxLimit) {
          recentKeys.remove(k);
        }
      } else {
        visCnt++;
        if (visCnt > maxLimit) {
          recentKeys.remove(k);
          logRemove(e.name);
          e.registered = false;
        }
      }
    }
  }

  private final void applyAllChannels() {
    if (!frameMode) return;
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
    refreshHandlers();
    Enumeration views = host.listWindows();
    while (views.hasMoreElements()) {
      refreshView((ViewWindow) views.nextElement());
    }
    if (level != 2) {
      String joined = titleHandler.getText();
      ChatArea playlistPanel = detachedPanel;
      if (playlistPanel != null) {
        playlistPanel.setText(joined, false);
      }
    }
  }

  private final void refreshView(ViewWindow v) {
    if (panelMode) {
      for (ChatArea n : (List<ChatArea>) collectPanels((BrowserFrame) v)) {
        adjustPanel(n);
        updatePanelText(n);
        cachedResult = Boolean.TRUE;
      }
    }
    if (frameMode) {
      MenuPanel m = findMenu(v);
      if (m != null) {
        refreshMenu(m);
        updateMenuButtons(m);
        cachedResult = Boolean.TRUE;
      }
    }
  }

  private final void updatePanelText(ChatArea n) {
    String t = levelHandler.getTitle() + levelHandler.getText();
    if (useTitle) {
      t += StringTable.get(10074) + toggleHandler.getTitle() + toggleHandler.getText();
    }
    if (useSize) {
      t += StringTable.get(10074) + frameHandler.getTitle() + frameHandler.getText();
    }
    n.setText(t, false);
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
      panel.setTitle(titleHandler.getText());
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
    ChatArea p = findPanel(v);
    if (p != null) {
      items.add(p);
    }
    MenuPanel menu = findMenu(v);
    if (menu != null) {
      items.add(menu.firstButton.getTimelineStyle());
      items.add(menu.secondButton.getTimelineStyle());
      items.add(menu.thirdButton.getTimelineStyle());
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

  public void handle(ViewWindow v, Child n) {
    // Tabs are hidden unless the child is allowed and the view is still eligible.
    if (isAllowedChild(n) && isEligible(v)) return;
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

  private final boolean isAllowedChild(Child n) {
    String k = n.getName();
    return !StringTable.get(80422).equals(k) && !StringTable.get(80433).equals(k) && !StringTable.get(80439).equals(k);
  }

  public boolean isCacheable() {
    return true;
  }

  private final boolean isKnownSource(String s) {
    return s.equals(lastSource) || host.hasKey(s);
  }

  public boolean handleSelection(String title, String nativeTitle, String id, String frameId, boolean nonLocal) {
    String recordName = nativeTitle;
    // Ignored unless the selection is non-local, the manager is enabled, and an id is given.
    if (!nonLocal || !enabled) return false;
    if (id == null) return false;
    String src = host.getUserName().trim();
    String t = title.trim();
    // Builds the name set from the title first, then each trimmed, non-empty piece of the native
    // title. Duplicates collapse and insertion order is kept. A title plus two distinct other
    // pieces gives three names, which counts as compound.
    String[] seenNames = recordName.split(StringTable.get(9707));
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
    // Drop names that match the current source or a known source
    Iterator<String> it = names.iterator();
    while (it.hasNext()) {
      String name = it.next();
      if (src.equalsIgnoreCase(name) || isKnownSource(name)) {
        it.remove();
      }
    }
    String k = ListEntry.keyOf(names);
    // This comparison is case-sensitive, while the filter above ignores case, so the current
    // source never remains in the name set.
    if (src.equals(t)) { // The selection came from the current source: reset the entry's count and register it
      if (!names.isEmpty()) {
        ListEntry e = (ListEntry) pages.get(k);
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
    if (!isKnownSource(t)) {
      boolean hasPanels = hasPanels();
      boolean skip = id.contains(StringTable.get(80145));
      boolean skipAll = id.contains(StringTable.get(80156));

      if (!names.isEmpty()) {
        ListEntry e = (ListEntry) pages.get(k);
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
          PopupWindow lp = PopupWindow.findByNames(k);
          if (lp != null && lp.isActive()) {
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
              if (running && lp == null && (!e.dismissed && !skipAll)) {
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
            BrowserFrame s = this.host.findScene(frameId);
            if (s != null) {
              this.host.bindScene(s, t, recordName);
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
    // cachedResult has three states. TRUE and FALSE are reused as they are. Null forces a scan of
    // every view and caches the outcome.
    Boolean lastPresent = cachedResult;
    if (lastPresent == null) {
      boolean has = false;
      Enumeration views = host.listWindows();
      while (views.hasMoreElements()) {
        ViewWindow next = (ViewWindow) views.nextElement();
        if (!collectPanels((BrowserFrame) next).isEmpty()) {
          has = true;
          break;
        }
      }
      lastPresent = has ? Boolean.TRUE : Boolean.FALSE;
    }
    cachedResult = lastPresent;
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
    String k = event.getPropertyName();
    if ((StringTable.get(14411).equals(k) || StringTable.get(14399).equals(k)) && event.getSource() instanceof ViewWindow) {
      ViewWindow v = (ViewWindow) event.getSource();
      // Events from views of other hosts are ignored.
      if (host == v.getStyle()) {
        updateView(v);
      }
    } else if (StringTable.get(2246).equals(k) && event.getNewValue() instanceof ViewWindow) {
      ViewWindow v = (ViewWindow) event.getNewValue();
      if (host == v.getStyle()) {
        updateView(v);
        refreshView(v);
      }
    } else if (StringTable.get(22666).equals(k)) {
      ViewWindow v = (ViewWindow) event.getSource();
      if (host == v.getStyle()) {
        for (ChatArea p : (List<ChatArea>) collectPanels(v)) {
          adjustPanel(p);
        }
      }
    } else if (StringTable.get(3239).equals(k)) {
      if (detachedPanel != null) {
        detachedPanel.getParentFrame().dispose();
      }
    } else if ((StringTable.get(14348).equals(k) && !((Boolean) event.getNewValue()).booleanValue()) || StringTable.get(-29999).equals(k)) {
      PopupWindow lp = (PopupWindow) event.getSource();
      if (host == lp.getApp()) {
        ListEntry e = (ListEntry) pages.get(ListEntry.keyOf(lp.getRawNames()));
        if (e != null) {
          e.lastResult = null;
          e.count = 0;
          refreshAll();
        }
      }
    }
  }

  public boolean handleInput(String c, String args, String seq, Frame frame) {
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
      frameMode = !frameMode;
      panelMode = !frameMode;
      attachAll(host);
      return true;
    } else if (StringTable.get(81809).equals(c)) {
      // A persistent entry with a nonzero count cannot be dismissed.
      ListEntry e = (ListEntry) pages.get(ListEntry.keyOf(args));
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
      ListEntry e = (ListEntry) pages.get(ListEntry.keyOf(args));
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
      // version reset.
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
        refreshHandlers();
        attachAll(host);
      }
      return true;
    } else if (StringTable.get(81927).equals(c)) {
      toggleRunning();
      return true;
    } else if (c.equals(StringTable.get(81943))) { // Set the level (0/1/2)
      // args must be an integer, or Integer.parseInt throws out of this method. Out-of-range
      // levels are ignored, but views are still refreshed.
      int v = Integer.parseInt(args);
      setLevel(v);
      refreshAll();
      return true;
    } else if (c.equals(StringTable.get(81953))) {
      ((PageStatusText) levelHandler).setNamedMode(Integer.parseInt(args));
      refreshAll();
      return true;
    } else if (c.equals(StringTable.get(81969))) {
      ((PageStatusText) levelHandler).setUnnamedMode(Integer.parseInt(args));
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
    // Running can be toggled only while the host is paused. The new state is stored as a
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
    Message m = host.newEvent().create(StringTable.get(81570));
    boolean any = false;
    for (String k : recentKeys) {
      if (!k.contains(StringTable.get(9707))) {
        ListEntry e = (ListEntry) pages.get(k);
        if (e != null && !e.dismissed) {
          any = true;
          m.addValue(StringTable.get(2344), (Object) k);
        }
      }
    }
    if (any) host.postEvent(m);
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
    refreshHandlers();
  }

  public void handleMessage(Message message) {
    if (message.isType(StringTable.get(84811))) {
      String pageName = message.getString(StringTable.get(2344));
      String k = ListEntry.keyOf(pageName);
      ListEntry e = (ListEntry) pages.get(k);
      if (e == null) {
        e = new ListEntry(pageName);
        pages.put(k, e);
      }
      byte rawSt = message.getByte(StringTable.get(11722));
      // Status byte 1 and 2 map to the two known statuses, and any other value to null.
      e.status = (rawSt == 1 ? StringTable.get(84819) : (rawSt == 2 ? StringTable.get(84826) : null));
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
          byte rawSt = item.getByte(StringTable.get(11722));
          e.status = (rawSt == 1 ? StringTable.get(84819) : (rawSt == 2 ? StringTable.get(84826) : null));
          e.kind = item.getByte(StringTable.get(12915));
          e.label = item.getString(StringTable.get(1545));
          e.pinned = item.getBoolean(StringTable.get(84858));
          e.rank = item.getInt(StringTable.get(12919));
          pendingPages.put(pageName, e);
        }
      }
      // The handler is active only for this one refresh.
      toggleHandler.setActive(true);
      refreshAll();
      toggleHandler.setActive(false);
    } else if (message.isType(StringTable.get(84865))) {
      Vector pageNames = message.getVector(StringTable.get(2344));
      Vector flags = message.getVector(StringTable.get(11275));
      // Names and flags are parallel vectors. flags must be at least as long as pageNames, or get
      // throws. Unknown names are skipped.
      for (int i = 0; i < pageNames.size(); i++) {
        String pageName = (String) pageNames.get(i);
        Boolean flag = (Boolean) flags.get(i);
        String k = ListEntry.keyOf(pageName);
        ListEntry e = (ListEntry) pages.get(k);
        if (e != null) {
          e.flag = flag;
        }
      }
      refreshAll();
    }
  }
}

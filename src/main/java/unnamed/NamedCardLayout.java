package unnamed;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;

/**
 * Tracks the visible card by name. Only show() and the first added component update it, so next(),
 * previous(), first() and last() leave it unchanged.
 */
public class NamedCardLayout extends CardLayout {
    private static final long serialVersionUID = 1L;

    String currentCard;

    @Override
    public void show(Container container, String s) {
        // Recorded before delegating, even if no card has that name.
        currentCard = s;
        super.show(container, s);
    }

    public String getCurrentCard() {
        return currentCard;
    }

    @Override
    public void addLayoutComponent(Component component, Object obj) 
    {
        // CardLayout shows the first added component, so the first name seen becomes current.
        if (currentCard == null)
            currentCard = obj + "";            
        super.addLayoutComponent(component, obj);
    }
    
    @Override
    public void addLayoutComponent(String string, Component component) {
        if (currentCard == null)
            currentCard = string;
        super.addLayoutComponent(string, component);
    }
}

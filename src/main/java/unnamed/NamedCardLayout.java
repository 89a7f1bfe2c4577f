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
    public void show(Container container, String name) {
        // Recorded before delegating, even if no card has that name.
        currentCard = name;
        super.show(container, name);
    }

    public String getCurrentCard() {
        return currentCard;
    }

    @Override
    public void addLayoutComponent(Component component, Object constraints) 
    {
        // CardLayout shows the first added component, so the first name seen becomes current.
        if (currentCard == null)
            currentCard = constraints + "";            
        super.addLayoutComponent(component, constraints);
    }
    
    @Override
    public void addLayoutComponent(String name, Component component) {
        if (currentCard == null)
            currentCard = name;
        super.addLayoutComponent(name, component);
    }
}

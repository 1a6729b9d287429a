/*
 * Stand-in for the EchoPointNG class MenuBar (the library is not served by Maven Central).
 * Here it is a {@link Menu} (an Echo2 Column) that holds the menus given.
 */
package echopointng;

/**
 * Top level menu.
 */
public class MenuBar extends Menu {

    public MenuBar() {
    }

    public MenuBar( Menu menu ) {
        add( menu );
    }
}

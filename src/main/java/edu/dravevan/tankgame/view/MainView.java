/*
 * Builds the game's single window as a card stack of three screens (start menu, game view, end
 * menu) and switches between them by name. The controller's listeners are passed in once, at
 * construction. Button clicks arrive as action commands. Keys reach the key listener only while
 * the game view has focus, which setScreen requests when it shows the game screen. The window
 * stays hidden until the first setScreen call.
 */
package edu.dravevan.tankgame.view;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

/**
 * The game's one window, showing the start menu, the game screen or the end menu.
 */
public class MainView {
    public enum Screen {
        START_MENU_SCREEN, RUN_GAME_SCREEN, END_MENU_SCREEN
    }

    private final JFrame frame = new JFrame("Tank Game");
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel screens = new JPanel(cardLayout);
    /**
     * Built here and handed out by getRunGameView, so the controller draws into the same panel the
     * window shows.
     */
    private final RunGameView runGameView = new RunGameView();

    /**
     * @param actionListener hears the menus' Start ("start_ac") and Exit ("exit_ac") buttons
     * @param keyListener hears the keys while the game screen shows
     */
    public MainView(ActionListener actionListener, KeyListener keyListener) {
        runGameView.addKeyListener(keyListener);
        // Each card is registered under its enum constant's name, which is the key setScreen later
        // passes to CardLayout.show.
        screens.add(createMenu("Tank Game", actionListener), Screen.START_MENU_SCREEN.name());
        screens.add(runGameView, Screen.RUN_GAME_SCREEN.name());
        screens.add(createMenu("Game Over", actionListener), Screen.END_MENU_SCREEN.name());

        frame.setContentPane(screens);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setResizable(false);
        // pack sizes the frame to the largest card, since CardLayout prefers the size of its
        // biggest child.
        frame.pack();
        frame.setLocationRelativeTo(null);
    }

    private static JPanel createMenu(String title, ActionListener actionListener) {
        // One column with as many rows as are added, 20 pixels apart: the title first, then one
        // button per pair.
        JPanel menu = new JPanel(new GridLayout(0, 1, 0, 20));
        JLabel label = new JLabel(title, SwingConstants.CENTER);
        label.setFont(label.getFont().deriveFont(Font.BOLD, 48f));
        menu.add(label);
        // Each pair is the button's text and the action command the listener receives when it is
        // pressed.
        for (String[] button : new String[][] {{"Start", "start_ac"}, {"Exit", "exit_ac"}}) {
            JButton jButton = new JButton(button[0]);
            jButton.setActionCommand(button[1]);
            jButton.addActionListener(actionListener);
            menu.add(jButton);
        }
        // GridBagLayout centres the menu on the screen.
        JPanel screen = new JPanel(new GridBagLayout());
        screen.add(menu);
        return screen;
    }

    public RunGameView getRunGameView() {
        return runGameView;
    }

    /**
     * Shows the screen on the Swing thread, whichever thread calls; the game screen takes the keys.
     */
    public void setScreen(Screen screen) {
        SwingUtilities.invokeLater(() -> {
            cardLayout.show(screens, screen.name());
            // Calling setVisible on every switch also makes the first switch show the window.
            frame.setVisible(true);
            if (screen == Screen.RUN_GAME_SCREEN) {
                // Focus goes to the game view so its key listener hears the keys.
                // requestFocusInWindow works only once the window is showing, which is why it
                // follows setVisible.
                runGameView.requestFocusInWindow();
            }
        });
    }

    /**
     * Closes the window and ends the program.
     */
    public void closeGame() {
        frame.dispose();
        // The exit follows dispose, so the process ends even if other non-daemon threads are still
        // running.
        System.exit(0);
    }
}

/*
 * Drives the game's online community screens: nickname lookup, name registration, score
 * submission, high-score lists, game rating and recommendations. updateScreen lays out the screen
 * named by Hud.screenId and sets its keys, and paint draws it. On the six connecting screens,
 * layout sets connectRequested, the first paint sets connectPending through markReady, and the
 * next update calls tick, which sends that screen's request over the shared RequestQueue. The
 * queue answers through the instance callbacks, which store results in static fields and set
 * pendingAction; a later tick hands that screen id to Hud.setPendingCommand. loadSaved must run
 * before any request, since it creates the queue and picks the first screen from the name kept in
 * the communityData record store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Nearly all state is static. The single instance is the callback target that tick passes with
 * every request, and it alone holds deferredScore.
 */
public final class CheckpointData {
    /**
     * Set by showError so that the next callback, which would come from the stopped queue, is
     * dropped. Every callback clears it when it drops a reply, and laying out or sending a request
     * clears it too.
     */
    private static boolean ignoreNext = false;
    /**
     * Screen that error screen 510 and result list 517 go back to, attached as the value of
     * command 4. showError, screens 511, 512 and 514, and onUserRegisterFailed set it.
     */
    public static int nextState = -1;
    /**
     * Passed to GameScreen.platformRequestAndExit by command 205.
     */
    public static String pendingMessage;
    /**
     * String id of the community title, used as a header, a menu label and an argument of several
     * texts.
     */
    public static int playerNameId = -1;
    /**
     * Created by loadSaved, replaced by showError after a cancel or timeout, and stopped and
     * cleared by closeConnection.
     */
    private static RequestQueue connection;
    public static boolean loggedIn = false;
    public static String userName;
    public static String displayName;
    public static int rating;
    /**
     * True once markReady has seen a connecting screen painted. tick neither sends nor times out
     * until then, and each layout of a connecting screen resets it to false.
     */
    public static boolean connectPending = false;
    /**
     * Number of filled progress slots, kept in 0 to 7 by the mask in tick.
     */
    public static int progressDots = 0;
    /**
     * Set when a connecting screen is laid out, and by onScoreSubmitted to resend a deferred
     * score. tick clears it as it sends the request; while it is set, no dots or cancel key are
     * shown.
     */
    public static boolean connectRequested = false;
    /**
     * Screen id that the next tick hands to Hud.setPendingCommand; -1 means nothing is waiting.
     * Callbacks and showError fill it.
     */
    public static int pendingAction = -1;
    /**
     * Text for the next message screen (507, 508, 510 or 514). Those screens set it to null once
     * it has been laid out.
     */
    public static String errorMessage;
    public static String[] entryNames;
    public static int[] entryScores;
    /**
     * -1 when the high-score table was empty or missing, otherwise the table's headerValue. Screen
     * 517 shows it.
     */
    public static int resultCount;
    /**
     * Score that screen 513 submits. Both submit callbacks set it to -1.
     */
    public static int pendingScore;
    /**
     * A score waiting for resubmission, or -1 when none is queued. onScoreSubmitFailed fills it
     * from pendingScore.
     */
    public static int queuedScore = -1;
    /**
     * Set when tick swaps a queued score in ahead of the screen's own request, so onScoreSubmitted
     * knows to reopen savedState.
     */
    public static boolean resumePending = false;
    /**
     * Screen that was open when tick swapped in a queued score.
     */
    public static int savedState;
    /**
     * Recommended names joined into one sentence, or null when none came back.
     */
    public static StringBuffer summaryText;
    /**
     * Passed as the callback target for every request.
     */
    public static final CheckpointData instance = new CheckpointData();
    public static int savedCheckpoint = -1;
    public static int savedRound = 1;
    public static int savedScore = 0;
    /**
     * Holds the score of a 513 screen while a queued score is sent first; onScoreSubmitted puts it
     * back into pendingScore.
     */
    public int deferredScore = 0;
    
    /**
     * Stops the shared queue and drops it. After this, loadSaved must run again before any
     * request.
     */
    public static final void closeConnection() {
        if(connection != null) {
            connection.stop();
            connection = null;
        }
    }
  
    /**
     * Adds a menu item labelled with the community title that issues command 4 with value 511, the
     * same pair other keys here use to lead to screen 511.
     */
    public static void openNameScreen() {
        Hud.addItem(GameCanvas.getString(playerNameId), 4, 511);
    }
  
    public static void openConnectionScreen() {
        ServerBase.init(GameCanvas.midlet, GameCanvas.language);
    }

    /**
     * Reacts to the command ids that screen items and keys carry. value is the item's value, for
     * example the rating for 206, or 0 and 1 for the two choices of 200.
     */
    public static final void handleCommand(int id, int value) {
        switch(id) {            
            // The 205 link item is added only on screen 511 for community 0, and the same check
            // guards the request here.
            case 205:                
                if(GameCanvas.operatorCommunity == 0) {
                    GameScreen.platformRequestAndExit(pendingMessage);
                }
                return;
            case 200:
                // On screen 504, value 0 is the saved-name item and value 1 is the guest item.
                // Either way the community content is cleared and gameState returns to 0.
                if(value == 0) {
                    loggedIn = false;
                } else {      // continue as guest
                    setGuestLogin();                    
                }                
                Hud.clearContent();
                GameCanvas.gameState = 0;     
                return;
            case 201:
                // Starts registration: input screen 505 opens with both fields empty and the main
                // field selected.
                loggedIn = false;
                Hud.showScreen(505);
                Hud.inputResult = "";
                Hud.inputResultAlt = "";
                Hud.editingAlt = false;
                return;
            case 206:                
                // The value is the number chosen on screen 519, for example 10 for the first item.
                // Screen 520 then sends it.
                rating = value;
                
                Hud.showScreen(520);
                break;
            case 207:
                // Cancel key of a connecting screen: the request is abandoned with string 74 as
                // the error message.
                showError(GameCanvas.getString(74));
                return;

            case 208:
                // OK on screen 507, shown after a name was registered.
                loggedIn = false;
                
                Hud.clearContent();
                GameCanvas.gameState = 0;
                return;
        }
    }   
    
    /**
     * Runs on each update. When Hud.layoutPending is set, it builds the items of the current
     * screen. On every call it sets the soft keys and key commands. Connecting screens call tick
     * instead on updates that are not layouts.
     */
    public static final void updateScreen() {
        String[] p = new String[1];
        switch(Hud.screenId) {
            // Screens waiting for a server response: show progress and drive the request
            case 500:
            case 506:
            case 513:
            case 516:
            case 520:
            case 523:
                // Seven blank slots, filled from the left by progressDots below. At layout they
                // are all blank.
                char[] dots = new char[] { ' ', ' ', ' ', ' ', ' ', ' ', ' '};
                p[0] = new String(dots);
                if(Hud.layoutPending) {
                    Hud.setBounds(5, 5, Hud.getRightX(), Hud.getBottomY(), false);
                    Hud.setHeader(GameCanvas.getString(77), null);
                    Hud.setSubtitle(GameCanvas.getString(78), p, true, true);
                    // A new layout restarts the handshake: the request is wanted but not ready, so
                    // tick waits until markReady reports the first paint.
                    connectPending = false;
                    connectRequested = true;
                    ignoreNext = false;
                    Hud.layoutItems();
                } else {
                    // Not reached on the layout update itself, so no request is ever sent before
                    // the screen has been painted.
                    instance.tick();
                }
                // Only after tick has sent the request are the dots and the cancel key shown. The
                // key's command 207 aborts the request through showError.
                if(!connectRequested) {
                    // progressDots is at most 7, the length of dots, so at most every slot is
                    // replaced.
                    for(int i = 0; i < progressDots; i++){
                        dots[i] = (char) 187;
                    }
                    p[0] = new String(dots);

                    Hud.setSubtitleFixed(GameCanvas.getString(78), p, true);
                    Hud.leftSoftKey  = -1;
                    Hud.rightSoftKey = 73;                    
                    Hud.addKey(7, 207);                    
                    return;
                }
                return;
            case 501:
                if(Hud.layoutPending) {
                        Hud.setBounds(5, 5, Hud.getRightX(), Hud.getBottomY(), Hud.needsRedraw);
                        Hud.setHeader(GameCanvas.getString(89), null);
                        p[0] = GameCanvas.getString(playerNameId);
                        Hud.setTextLines(GameCanvas.getString(110), p, false);
                        Hud.layoutItems();
                        // Reaching this guest notice already logs in as guest, before any key is
                        // pressed.
                        setGuestLogin();
                    }
                    Hud.leftSoftKey = 8;
                    Hud.rightSoftKey = -1;
                    Hud.addKeyWithParam(6, 7, 0);
                break;
                
            
            case 502:
                if(Hud.layoutPending) {
                    Hud.setBounds(5, 5, Hud.getRightX(), Hud.getBottomY(), Hud.needsRedraw);
                    Hud.setHeader(GameCanvas.getString(79), null);
                    p[0] = GameCanvas.getString(playerNameId);
                    // Item 201 starts registration; item 200 with value 1 continues as guest.
                    Hud.addItemWithArgs(GameCanvas.getString(83), 201, -1, p);
                    p[0] = GameCanvas.getString(82);
                    Hud.addItemWithArgs(GameCanvas.getString(81), 200, 1, p);
                    Hud.layoutItems();                    
                }
                Hud.leftSoftKey = 3;
                Hud.rightSoftKey = -1;
                Hud.needsNavKeys = true;
                Hud.needsSoftKeys = true;
                return;
            case 504:
                if(Hud.layoutPending) {
                    Hud.setBounds(5, 5, Hud.getRightX(), Hud.getBottomY(), Hud.needsRedraw);
                    Hud.setHeader(GameCanvas.getString(80), null);
                    p[0] = displayName;
                    // Value 0 continues with the saved name shown in displayName, and value 1
                    // continues as guest.
                    Hud.addItemWithArgs(GameCanvas.getString(81), 200, 0, p);
                    p[0] = GameCanvas.getString(82);
                    Hud.addItemWithArgs(GameCanvas.getString(81), 200, 1, p);
                    Hud.layoutItems();                    
                }
                Hud.leftSoftKey = 3;
                Hud.rightSoftKey = -1;
                Hud.needsNavKeys = true;
                Hud.needsSoftKeys = true;
                return;
            // Input name
            case 505:
                if(Hud.layoutPending) {
                    Hud.setBounds(5, 5, Hud.getRightX(), Hud.getBottomY(), false);
                    Hud.setHeader(GameCanvas.getString(84), null);
                    Hud.addItem(GameCanvas.getString(85), 134, 0);
                    
                    Hud.inputText.setLength(0);
                    Hud.inputText.append(Hud.inputResult);
                    // Community 2 has a single field, and tick then passes null as the second
                    // value to requestSetProp.
                    if(GameCanvas.operatorCommunity != 2) {
                        Hud.addItem(GameCanvas.getString(86), 134, 1);
                        Hud.inputTextAlt.setLength(0);
                        Hud.inputTextAlt.append(Hud.inputResultAlt);
                    }
                    // The cursor starts at the end of whichever field is being edited.
                    // onUserRegisterFailed sets editingAlt for error -45.
                    Hud.inputLength = (Hud.editingAlt?Hud.inputTextAlt:Hud.inputText).length();
                    Hud.cursorPos   = Hud.inputLength; 
                    
                    Hud.layoutItems();
                }
                Hud.leftSoftKey = 3;
                Hud.addKey(6, 114);
                Hud.needsDigitKeys = true;
                if(GameCanvas.operatorCommunity != 2) {
                    Hud.addKey(1, 1);
                    Hud.addKey(2, 2);
                }
                
                // && binds tighter than ||, so only the field being edited is tested. If it is
                // empty, the right key goes back to 502; otherwise it issues command 134.
                if (!Hud.editingAlt && Hud.inputText.length() <= 0 || Hud.editingAlt && Hud.inputTextAlt.length() <= 0) {
                   Hud.rightSoftKey = 9;
                   Hud.addKeyWithParam(7, 4, 502);
                } else {
                    Hud.rightSoftKey = 67;
                    Hud.addKeyWithParam(21, 134, -1);                    
                }                
                return;
            case 507:
                if(Hud.layoutPending) {
                    Hud.setBounds(5, 5, Hud.getRightX(), Hud.getBottomY(), Hud.needsRedraw);
                    Hud.setHeader(GameCanvas.getString(87), null);
                    // Clearing after layout means each message is laid out once; the next message
                    // screen needs a new one.
                    Hud.setTextLines(errorMessage, null, false);
                    errorMessage = null;
                    Hud.layoutItems();
                }
                Hud.leftSoftKey  = 8;
                Hud.rightSoftKey = -1;
                Hud.addKeyWithParam(6, 208, -1);
                break;
            case 508:
                if(Hud.layoutPending) {
                    Hud.setBounds(5, 5, Hud.getRightX(), Hud.getBottomY(), Hud.needsRedraw);
                    Hud.setHeader(GameCanvas.getString(88), null);
                    Hud.setTextLines(errorMessage, null, false);
                    errorMessage = null;
                    Hud.layoutItems();
                }
                Hud.leftSoftKey  = 8;
                Hud.rightSoftKey = -1;
                Hud.addKeyWithParam(6, 4, 505);
                break;
            case 509:
                if(Hud.layoutPending) {
                    Hud.setBounds(5, 5, Hud.getRightX(), Hud.getBottomY(), Hud.needsRedraw);
                    Hud.setHeader(GameCanvas.getString(89), null);
                    p[0] = GameCanvas.getString(playerNameId);
                    Hud.setTextLines(GameCanvas.getString(110), p, false);
                    Hud.layoutItems();                                                            
                }
                
                Hud.leftSoftKey = 8;
                Hud.rightSoftKey = 9;
                Hud.addKeyWithParam(6, 7, 0);
                Hud.addKeyWithParam(7, 4, 502);
                break;
            // Error screen, returns to nextState
            case 510:
                if(Hud.layoutPending) {
                    Hud.setBounds(5, 5, Hud.getRightX(), Hud.getBottomY(), Hud.needsRedraw);
                    Hud.setHeader(GameCanvas.getString(89), null);
                    Hud.setTextLines(errorMessage, null, false);
                    errorMessage = null;
                    Hud.layoutItems();
                }
                Hud.leftSoftKey  = 8;
                Hud.rightSoftKey = -1;
                // Goes back to the screen that showError chose for the failed request.
                Hud.addKeyWithParam(6, 4, nextState);
                break;
            // Community top screen
            case 511:
                if(Hud.layoutPending) {
                    Hud.setBounds(5, 5, Hud.getRightX(), Hud.getBottomY(), Hud.needsRedraw);
                    Hud.setHeader(GameCanvas.getString(playerNameId), null);
                    // Screens opened from here, such as the high-score list, come back here
                    // through nextState.
                    nextState = 511;
                    
                    Hud.addItem(GameCanvas.getString(91), 4, 516);
                    
                    Hud.addItem(GameCanvas.getString(94), 4, 519);
                    // Community 2 gets no recommendation item, and only community 0 gets the 205
                    // link item.
                    if(GameCanvas.operatorCommunity == 0) {
                        Hud.addItem(GameCanvas.getString(92), 4, 523);
                    } else if(GameCanvas.operatorCommunity == 1) {
                        Hud.addItem(GameCanvas.getString(93), 4, 523);
                    }
                    if(GameCanvas.operatorCommunity == 0) {
                        Hud.addItem(GameCanvas.getString(121), 205, -1);
                    }
                    
                    Hud.layoutItems();
                }
                Hud.leftSoftKey = 3;
                Hud.rightSoftKey = 9;
                Hud.needsNavKeys = true;
                Hud.needsSoftKeys = true;
                Hud.addKeyWithParam(7, 4, 3);
                return;

            case 512:
                if(Hud.layoutPending) {
                    Hud.setBounds(5, 5, Hud.getRightX(), Hud.getBottomY(), false);
                    p[0] = GameCanvas.getString(playerNameId);
                    Hud.setSubtitle(GameCanvas.getString(107), p, true, true);
                    Hud.layoutItems();
                }
                Hud.leftSoftKey = 18;
                Hud.rightSoftKey = 19;
                Hud.addKeyWithParam(6, 4, 513);
                Hud.addKeyWithParam(7, 4, 516);
                // Both choices end at state 3: the high-score list through nextState, and a failed
                // submission through showError.
                nextState = 3;
                return;
            case 514:
                if(Hud.layoutPending) {
                    Hud.setBounds(5, 5, Hud.getRightX(), Hud.getBottomY(), Hud.needsRedraw);
                    Hud.setHeader(GameCanvas.getString(105), null);
                    Hud.setTextLines(errorMessage, null, false);
                    errorMessage = null;
                    Hud.layoutItems();
                }
                Hud.leftSoftKey  = 8;
                Hud.rightSoftKey = -1;
                // Shown after a successful submission. OK opens the high scores, whose list then
                // returns to state 3.
                nextState = 3;
                Hud.addKeyWithParam(6, 4, 516);
                break;
            case 515:
                if(Hud.layoutPending) {
                    Hud.setBounds(5, 5, Hud.getRightX(), Hud.getBottomY(), Hud.needsRedraw);
                    Hud.setHeader(GameCanvas.getString(89), null);
                    Hud.setTextLines(GameCanvas.getString(108), null, false);
                    Hud.layoutItems();
                }
                Hud.leftSoftKey  = 8;
                Hud.rightSoftKey = -1;
                Hud.addKeyWithParam(6, 4, 3);
                break;
            case 517:
                if(Hud.layoutPending) {
                    Hud.setBounds(5, 5, Hud.getRightX(), Hud.getBottomY(), Hud.needsRedraw);
                    Hud.setHeader(GameCanvas.getString(96), null);
                    String label;
                    // With resultCount 12, string 64 gets "12" as its argument. With 0 or -1,
                    // string 65 is shown and p is null, so no arguments are passed.
                    if(resultCount > 0) {
                        p[0] = ""+resultCount;
                        label = GameCanvas.getString(64);
                    } else {
                        label = GameCanvas.getString(65);
                        p = null;
                    }
                    Hud.setSubtitle(label, p, false, false);
                    Hud.scrollIndex = 0;
                    Hud.layoutItems();
                }
                Hud.leftSoftKey = -1;
                Hud.rightSoftKey = 9;
                Hud.addKeyWithParam(7, 4, nextState);
                Hud.needsNavKeys = true;
                return;
            case 518:
                if(Hud.layoutPending) {
                    Hud.setBounds(5, 5, Hud.getRightX(), Hud.getBottomY(), Hud.needsRedraw);
                    Hud.setHeader(GameCanvas.getString(89), null);
                    Hud.setTextLines(GameCanvas.getString(97), null, false);
                    Hud.layoutItems();
                }
                Hud.leftSoftKey = 8;
                Hud.rightSoftKey = -1;
                Hud.addKeyWithParam(6, 4, 511);                
                break;
            // Rating choices; the item value is the rating
            case 519:
                if(Hud.layoutPending) {
                    Hud.setBounds(5, 5, Hud.getRightX(), Hud.getBottomY(), Hud.needsRedraw);
                    Hud.setHeader(GameCanvas.getString(101), null);

                    // Each item carries its rating as value, in descending order. Communities 0
                    // and 1 use 10 down to 1, and community 2 uses 5 down to 1.
                    if (GameCanvas.operatorCommunity == 0){
                        Hud.addItem(GameCanvas.getString(111), 206, 10);
                        Hud.addItem(GameCanvas.getString(112), 206, 9);
                        Hud.addItem(GameCanvas.getString(113), 206, 8);
                        Hud.addItem(GameCanvas.getString(114), 206, 7);
                        Hud.addItem(GameCanvas.getString(115), 206, 6);
                        Hud.addItem(GameCanvas.getString(116), 206, 5);
                        Hud.addItem(GameCanvas.getString(117), 206, 4);
                        Hud.addItem(GameCanvas.getString(118), 206, 3);
                        Hud.addItem(GameCanvas.getString(119), 206, 2);
                        Hud.addItem(GameCanvas.getString(120), 206, 1);
                    } else if (GameCanvas.operatorCommunity == 1){
                        Hud.setSubtitle(GameCanvas.getString(102), null, true, false);
                        Hud.addItem(GameCanvas.getString(116), 206, 10);
                        Hud.addItem(GameCanvas.getString(117), 206, 9);
                        Hud.addItem(GameCanvas.getString(118), 206, 8);
                        Hud.addItem(GameCanvas.getString(119), 206, 7);
                        Hud.addItem(GameCanvas.getString(120), 206, 6);
                        Hud.addItem(GameCanvas.getString(121), 206, 5);
                        Hud.addItem(GameCanvas.getString(122), 206, 4);
                        Hud.addItem(GameCanvas.getString(123), 206, 3);
                        Hud.addItem(GameCanvas.getString(124), 206, 2);
                        Hud.addItem(GameCanvas.getString(125), 206, 1);
                        // Index 5 is the sixth item, value 5, so the middle of the scale is
                        // selected and scrolled into view.
                        Hud.scrollTop = 5;
                        Hud.selectedIndex = 5;
                    } else if (GameCanvas.operatorCommunity == 2){
                        Hud.addItem(GameCanvas.getString(111), 206, 5);
                        Hud.addItem(GameCanvas.getString(112), 206, 4);
                        Hud.addItem(GameCanvas.getString(113), 206, 3);
                        Hud.addItem(GameCanvas.getString(114), 206, 2);
                        Hud.addItem(GameCanvas.getString(115), 206, 1);
                    }
                    Hud.layoutItems();
                }
                Hud.leftSoftKey = 3;
                Hud.rightSoftKey = 9;
                Hud.needsNavKeys = true;
                Hud.needsSoftKeys = true;
                Hud.addKeyWithParam(7, 4, 511);
                return;
            // Shows the chosen rating
            case 521:
                if(Hud.layoutPending) {
                    Hud.setBounds(5, 5, Hud.getRightX(), Hud.getBottomY(), Hud.needsRedraw);
                    Hud.setHeader(GameCanvas.getString(94), null);
                    p[0] = "";
                    if(GameCanvas.operatorCommunity == 1) {
                        // Reverses the item order of screen 519 to show the label that was picked.
                        // For community 1, rating 10 gives string 116 and rating 1 gives 125.
                        // Community 0 starts at 111, and community 2 uses 111 + (5 - rating), so
                        // rating 5 gives 111.
                        p[0] = "\n\n" + GameCanvas.getString(116 + (10 - rating));
                    } else if(GameCanvas.operatorCommunity == 0) {
                        p[0] = "\n\n" + GameCanvas.getString(111 + (10 - rating));
                    } else if(GameCanvas.operatorCommunity == 2) {
                        p[0] = GameCanvas.getString(111 + (5 - rating));
                    }
                    Hud.setTextLines(GameCanvas.getString(103), p, true);
                    Hud.layoutItems();
                }
                Hud.leftSoftKey = 106;
                Hud.rightSoftKey = 9;
                Hud.addKeyWithParam(6, 4, 511);
                Hud.addKeyWithParam(7, 4, 519);
                break;
            case 522:
                if(Hud.layoutPending) {
                    Hud.setBounds(5, 5, Hud.getRightX(), Hud.getBottomY(), Hud.needsRedraw);
                    Hud.setHeader(GameCanvas.getString(89), null);
                    Hud.setTextLines(GameCanvas.getString(104), null, false);
                    Hud.layoutItems();
                }
                Hud.leftSoftKey  = 8;
                Hud.rightSoftKey = -1;
                Hud.addKeyWithParam(6, 4, 511);
                break;
            case 524:
                if(Hud.layoutPending) {
                    Hud.setBounds(5, 5, Hud.getRightX(), Hud.getBottomY(), Hud.needsRedraw);
                    
                    if(GameCanvas.operatorCommunity == 0) {
                        Hud.setHeader(GameCanvas.getString(92), null);
                    } else if(GameCanvas.operatorCommunity == 1) {
                        Hud.setHeader(GameCanvas.getString(93), null);
                    }
                    
                    p[0] = GameCanvas.getString(99);
                    // Falls back to string 99 when no names came back.
                    if(summaryText != null && summaryText.length() > 0) {
                        p[0] = summaryText.toString();
                    }
                    Hud.setTextLines(GameCanvas.getString(98),
                            p,
                            false);

                    Hud.layoutItems();
                }
                Hud.leftSoftKey = -1;
                Hud.rightSoftKey = 9;
                Hud.addKeyWithParam(7, 4, 511);
                break;
            case 525:
                if(Hud.layoutPending) {
                    Hud.setBounds(5, 5, Hud.getRightX(), Hud.getBottomY(), Hud.needsRedraw);
                    Hud.setHeader(GameCanvas.getString(89), null);
                    Hud.setTextLines(GameCanvas.getString(100), null, false);
                    Hud.layoutItems();
                }
                Hud.leftSoftKey  = 8;
                Hud.rightSoftKey = -1;
                Hud.addKeyWithParam(6, 4, 511);
                break;
            default:
                return;
        }
        // Reached only by cases that end in break; cases that return leave needsRedraw unchanged.
        Hud.needsRedraw = true;
    }

    /**
     * Connecting screens also report their first paint through markReady, which is what lets tick
     * send the request.
     */
    public static final void paint(Graphics g) {
        switch(Hud.screenId) {           
            case 500:
            case 506:
            case 513:
            case 516:            
            case 520:
            case 523:
                Hud.paintList(g);
                markReady();
                return;
                
            case 501:
            case 507:            
            case 508: 
            case 509:
            case 510:
            case 514:
            case 515:
            case 518:
            case 521:
            case 522:
            case 524:
            case 525:
                Hud.paintTextLines(g);
                return;
            case 502:
            case 504:
            case 511:
            case 512:
            case 519:
                Hud.paintList(g);
                return;
            case 505:
                Hud.paintInputBox(g);
                return;
            case 517:
                Hud.paintMessage(g);
                return;
        }
    }

    // Marks a connecting screen as painted so the request may start
    private static void markReady() {
        // Only the first paint after a layout changes anything, since layout is what resets
        // connectPending.
        if(connectPending) {
            return;
        }
        switch(Hud.screenId) {            
            case 500:
            case 506:
            case 513:
            case 516:            
            case 520:
            case 523:
                connectPending = true;
                return;
        }
    }
    
    private static void setGuestLogin() {
        loggedIn = true;
        displayName = "Guest";
        userName = displayName;
    }

    /**
     * A waiting pendingAction is handed over first and ends the call. Once the screen has been
     * painted, tick either sends the screen's request or, while it waits for the reply, checks the
     * timeout and advances the dots. Before the first paint, it keeps the dot timer reset. Any
     * Throwable is swallowed.
     */
    private void tick() {
        try {            
            if(pendingAction != -1) {
                Hud.setPendingCommand(pendingAction);
                pendingAction = -1;
                return;
            }
        
            if(connectPending) {
                // resume a queued score submission
                if(queuedScore != -1) {
                    // Only when the current screen is itself a submission, its pendingScore is
                    // kept in deferredScore so it can be sent after the queued one.
                    if(Hud.screenId == 513) {
                        deferredScore = pendingScore;
                    }
                    pendingScore = queuedScore;
                    queuedScore = -1;
                    resumePending = true;
                    // The open screen is remembered so onScoreSubmitted can reopen it, which lays
                    // it out again and restarts its own request.
                    savedState = Hud.screenId;
                    Hud.screenId = 513;
                }
                if(connectRequested) {
                    System.out.println("connect");
                    ignoreNext = false;
                    connectRequested = false;
                    // Restarts the timeout clock that is compared with 20000 below.
                    GameCanvas.timers[7] = 0;
                    System.gc();
                    // send the request that belongs to the current screen
                    switch(Hud.screenId) {
                        case 500:
                            // Every request gets this instance, so its reply arrives through one
                            // of the callback methods below.
                            connection.requestNickname(this);
                            break;

                        case 506:
                            String surname = null;
                            if(GameCanvas.operatorCommunity != 2) {
                                surname = Hud.inputResultAlt;
                            }
                            connection.requestSetProp(Hud.inputResult, surname, this);
                            break;
                        case 513:
                            connection.submitScore(pendingScore, null, null, this);
                            return;
                        case 516:
                            connection.requestHighScores(null, 0, this);
                            break;
                        case 520:
                            connection.requestRateGame(rating, null, this);
                            break;
                        case 523:
                            connection.requestRecommendations(this);
                            break;
                        // Other screens have no request. connectRequested is already cleared, so
                        // nothing is sent for them.
                        default:
                            return;
                    }
                } else {
                    // While waiting, a value above 20000 on timers[7] abandons the request the
                    // same way the cancel key does, with string 75 as the message.
                    if(GameCanvas.timers[7] > 20000) {
                        System.out.println("TIMEOUT!!!");
                        showError(GameCanvas.getString(75));
                        return;
                    }
                    if(GameCanvas.timers[1] == 0) {
                        // Each time timers[1] is found at zero, it is reloaded with 500 and one
                        // more slot fills.
                        GameCanvas.timers[1] = 500;
                        progressDots++;
                        // Wraps after 7: from 7 the increment gives 8, and 8 & 7 is 0, so the bar
                        // empties and starts again.
                        progressDots = progressDots & 0x7;
                        return;
                    }
                }
            } else {
                // Not painted yet: the dot timer stays at 500 and no slots are filled.
                GameCanvas.timers[1] = 500;
                System.currentTimeMillis();
                progressDots = 0;
            }
        } catch(Throwable t) {
        }
    }

    // Drops the connection and shows an error screen
    private static void showError(String message) {
        // A reply already on its way from the stopped queue reaches its callback and is dropped
        // there. The new queue is ready for the next request.
        ignoreNext = true;
        connection.stop();
        connection = new RequestQueue(GameCanvas.midlet, GameCanvas.language);
        errorMessage = message;
        switch(Hud.screenId) {
            // A failed nickname lookup goes straight to guest screen 501, with no error screen.
            // The other connecting screens show 510, whose OK returns to the screen noted here;
            // any other screen keeps the old nextState.
            case 500:
                pendingAction = 501;
                return;
            case 506:
                nextState = 502;
                break;
            case 513:
                nextState = 3;
                break;
            case 516:
                nextState = 511;
                break;
            case 520:
                nextState = 519;
                break;
            case 523:
                nextState = 511;
                break;
        }
        pendingAction = 510;
    }

    /**
     * Replaces any existing queue with a new one, then queues the first community screen: 504,
     * which offers the saved name, or 500, which asks the server for a nickname.
     */
    public static final void loadSaved() {
        if(connection != null) {
            connection = null;
            System.gc();
        }
        if(connection == null) {
            connection = new RequestQueue(GameCanvas.midlet, GameCanvas.language);
        }
        String savedName;
        int nextCmd;
        // The text "-1" counts as no name, just like null.
        if((savedName = readSavedName()) != null && !savedName.equals("-1")) {
            userName = savedName;
            displayName = userName;
            // Long names are cut for display only: "abcdefghijkl" becomes "abcdefghij...", while
            // userName keeps all 12 characters.
            if(displayName.length() > 10) {
                displayName = displayName.substring(0, 10) + "...";
            }
            nextCmd = 504;
        } else {
            nextCmd = 500;
        }
        Hud.setPendingCommand(nextCmd);
    }    

    // Reads the saved name
    private static final String readSavedName() {
        // Record 1 of communityData holds a boolean and, when it is true, a UTF name, as saveName
        // writes it. Opening with false fails when the store does not exist, so on a first run, or
        // after any read error, null is returned.
        RecordStore store = null;
        DataInputStream dis = null;
        String user = null;
        try {
            if((store = RecordStore.openRecordStore("communityData", false)) != null) {
                byte[] record = (store.getRecord(1));
                dis = new DataInputStream(new ByteArrayInputStream(record));
                if(dis.readBoolean()) {
                    user = dis.readUTF();
                }
            }
        } catch(Throwable t) {

        } finally {
            try {
                if(dis != null) {
                    dis.close();
                }
                store.closeRecordStore();
            } catch(Exception ex) {
            }
        }
        return user;
    }

    // Saves the user name
    public static void saveName(String savedName) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("communityData", true);
            ByteArrayOutputStream byteArrayOutputStream;
            DataOutputStream dos;
            (dos = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream())).writeBoolean(GameCanvas.debugFlags[12]);
            dos.writeUTF(savedName);
            dos.flush();
            byte[] b = byteArrayOutputStream.toByteArray();
            dos.close();
            // The first record added to a new store gets id 1, which is the id that setRecord and
            // readSavedName use afterwards.
            if(rs.getNumRecords() == 0) {
                rs.addRecord(b, 0, b.length);
            } else {
                rs.setRecord(1, b, 0, b.length);
            }
        } catch(Throwable t) {

        } finally {
            try {
                rs.closeRecordStore();
            } catch(Exception ex) {
            }
        }
    }

    /**
     * The server sent the user's nickname. It is shortened for display as in loadSaved, saved to
     * the record store, and screen 504 is queued.
     */
    public final void onNicknameLoaded(String name) {
        if(ignoreNext) {
            ignoreNext = false;
            return;
        }
        userName = name;
        displayName = userName;
        if(displayName.length() > 10) {
            displayName = displayName.substring(0, 10) + "...";
        }
        saveName(userName);
        pendingAction = 504;
    }

    /**
     * Error -40 leads to 502, where the user can register or play as guest. Any other failure logs
     * in as guest and shows 501.
     */
    public final void onNicknameFailed(int saved) {
        if(ignoreNext) {
            ignoreNext = false;
            return;
        }
        int nextCmd;
        if(saved == -40) {
            nextCmd = 502;
        } else {
            setGuestLogin();
            nextCmd = 501;
        }
        pendingAction = nextCmd;
    }

    /**
     * The parameter hides the static field, so this.errorMessage is needed to keep the message for
     * screen 507. The name typed in the main field becomes the saved user name.
     */
    public final void onUserRegistered(String errorMessage) {
        if(ignoreNext) {
            ignoreNext = false;
            return;
        }
        userName = Hud.inputResult;
        displayName = Hud.inputResult;
        this.errorMessage = errorMessage;
        loggedIn = false;
        saveName(userName);
        pendingAction = 507;
    }


    public final void onUserRegisterFailed(String message, int error) {
        if(ignoreNext) {
            ignoreNext = false;
            return;
        }
        errorMessage = message;
        int nextCmd;
        nextState = -1;
        // Positive codes and codes of -40 or lower go back to input through 508 and nextState 505,
        // and -45 selects the second field. Codes from -39 to 0 fall back to guest via 509. For
        // example, -45 gives 508 with editingAlt true, and -10 gives 509.
        if(error > 0 || error <= -40) {
            nextCmd = 508;
            nextState = 505;            
            Hud.editingAlt = error == -45;
        } else {
            nextCmd = 509;
            setGuestLogin();
        }
        pendingAction = nextCmd;
    }

    public final void onScoreSubmitted(String message) {
        if(ignoreNext) {
            ignoreNext = false;
            return;
        }

        pendingScore = -1;
        // This reply was for a queued score that tick swapped in. The screen saved then is
        // reopened instead of showing 514.
        if(resumePending) {
            resumePending = false;
            queuedScore = -1;
            int nextCmd;
            nextCmd = savedState;
            savedState = -1;
            pendingAction = nextCmd;
            // The interrupted request was a submission. Instead of showing a screen, the deferred
            // score is restored and connectRequested makes tick send it on the next update.
            if(pendingAction == 513) {
                pendingScore = deferredScore;
                pendingAction = -1;
                connectRequested = true;
            }
            return;
        } else {
            // A normal submission saves the current name again before showing the server's message
            // on 514.
            saveName(userName);
        }
        this.errorMessage = message;
        pendingAction = 514;
    }

    public final void onScoreSubmitFailed() {
        if(ignoreNext) {
            ignoreNext = false;
            return;
        }
        // The score is kept in queuedScore, so the next connecting screen to be painted sends it
        // before its own request. Screen 515 is queued.
        queuedScore = pendingScore;
        pendingScore = -1;
        pendingAction = 515;
    }

    public final void onHighScoresLoaded(TableReader r) {
        if(ignoreNext) {
            ignoreNext = false;
            return;
        }
        int count;
        // A null or empty table gives resultCount -1. Otherwise names and values are copied and
        // resultCount takes the table's headerValue. Screen 517 follows either way.
        if(r == null || r.count == 0) {
            entryNames = null;
            entryScores = null;
            count = -1;
        } else {
            entryNames = new String[r.count];
            entryScores = new int[r.count];
            for(int i = 0; i < r.values.length; i++) {
                entryNames[i] = r.names[i];
                entryScores[i] = r.values[i];
            }
            count = r.headerValue;
        }
        resultCount = count;
        pendingAction = 517;
    }

    public final void onHighScoresFailed() {
        if(ignoreNext) {
            ignoreNext = false;
            return;
        }
        // The failure screen 518 leads back to community top screen 511.
        pendingAction = 518;
    }

    public final void onGameRated() {
        if(ignoreNext) {
            ignoreNext = false;
            return;
        }
        // Screen 521 shows the rating that was sent, using the label lookup in updateScreen.
        pendingAction = 521;
    }

    public final void onGameRateFailed() {
        if(ignoreNext) {
            ignoreNext = false;
            return;
        }
        // The failure screen 522 leads back to 511.
        pendingAction = 522;
    }

    // Joins the names as "a, b and c."
    public final void onRecommendationsLoaded(Vector names) {
        if(ignoreNext) {
            ignoreNext = false;
            return;
        }
        if(names == null || names.size() == 0) {
            summaryText = null;
        } else {
            int size = names.size();
            summaryText = new StringBuffer();
            // Each name before the last two is followed by ", ". With two names the loop does
            // nothing and the text is "A and B."; with one name it is just "A.".
            for(int i = 0; i < size - 2; i++) {
                summaryText.append(names.elementAt(i)).append(", ");
            }
            if(size > 1) {
                summaryText.append(names.elementAt(size - 2)).append(" and ");
            }
            summaryText.append(names.elementAt(size - 1)).append(".");
        }
        pendingAction = 524;
    }

    public final void onRecommendationsFailed() {
        if(ignoreNext) {
            ignoreNext = false;
            return;
        }
        // The failure screen 525 leads back to 511.
        pendingAction = 525;
    }
}

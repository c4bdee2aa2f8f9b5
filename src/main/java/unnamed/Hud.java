package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hud {
	private static final int defaultRightX = GameScreen.screenWidth - 10;
	private static final int defaultBottomY = GameScreen.screenHeight - (10 + GameCanvas.fontHeight);
	
	
	public static int screenId;

	
	public static boolean layoutPending;
	public static boolean layoutValid = true;
	public static boolean needsRedraw = true;
	private static boolean showAltOptions = false;
	
	
	public static int scrollIndex;
	private static int pageItemCount;
	
	
	public static Image arrowImage;
	public static byte arrowWidth;
	public static byte arrowHeight;
	public static byte leftSoftKey;
	public static byte rightSoftKey;
	
	public static int selectedIndex;
	
	public static int scrollTop;
	
	private static int lastVisibleIndex;
	
	private static int bottomY;
	
	private static int itemCount;
	
	private static String[] textLines;
	private static int textOffsetY;
	private static short textIndex;
	private static boolean atTextEnd;
	private static boolean moreTextAbove = false;

	
	public static StringBuffer inputText = new StringBuffer(10);
	public static StringBuffer inputTextAlt = new StringBuffer(10);
	public static boolean editingAlt;
	public static int maxInputLength = 10;
	public static int blinkCounter = -1;
	public static boolean cursorVisible = true;
	public static long repeatDeadline = -1L;
	public static int repeatCount = -1;
	public static int lastKey = -1;
	public static boolean newCharPending = true;
	public static int inputLength;
	public static int cursorPos;
	
	private static boolean caseToggled;
	// Multi-tap tables: per key its action, its characters and '\0'; '\u00ff' ends a table. The
	// lower case table and its end mark take 60 chars, where the upper case one starts.
	public static final char[] keyTable = ("\u000c.-1\0\rabc2\0\u000edef3\0\u000fghi4\0\u0010jkl5\0\u0011mno6\0\u0012pqrs7\0\u0013tuv8\0\u0014wxyz9\0\u000b 0\0\u00ff"
			+ "\u000c.-1\0\rABC2\0\u000eDEF3\0\u000fGHI4\0\u0010JKL5\0\u0011MNO6\0\u0012PQRS7\0\u0013TUV8\0\u0014WXYZ9\0\u000b 0\0\u00ff").toCharArray();

	public static String inputResult;
	public static String inputResultAlt;
	
	
	public static int pendingCommand = -1;
	public static boolean needsNavKeys;
	public static boolean needsOkKeys;
	public static boolean needsSoftKeys;
	public static boolean needsDigitKeys;
	
	
	private static int contentX;
	private static int contentCenterX;
	private static int contentTopY;
	private static int contentWidth;
	private static int contentBottomY;
	
	private static int visibleRows;
	
	private static int headerY;
	private static int headerHeight;
	private static String[] headerLines;
	
	private static String[] subtitleLines;
	private static int subtitleY;
	private static int subtitleHeight;
	private static boolean subtitleCentered;
	
	private static String[] itemLabels;
	public static int[] itemActions;
	public static int[] itemParams;
	public static int[] itemIndexes = new int[10];
	
	private static int contentStartY;
	
	private static int itemTotal;
	private static boolean textCentered;
	private static int[] lineStarts;
	private static String[] wrappedItems;
	
	
	public static int keyCount;
	public static int[] keyCodes;
	public static int[] keyActions;
	public static int[] keyParams;
	
	public static boolean consumeAllKeys;

	public Hud(byte firstScreen) {
		ensureKeyArrays();
		loadArrowImage();
		GameCanvas.clearKeyStates();
		GameCanvas.loadLanguage();
		setPendingCommand(firstScreen);
	}
	
	public static final void releaseImages() {
		keyParams = null;
		keyActions = null;
		keyCodes = null;
		arrowImage = null;
	}
	
	private static void handleKeyInput(StringBuffer target) {
		int index = 0;
		if (caseToggled) {
			index += 60;
		}
		
		int i;
		// each key entry is its key code followed by its characters, ended by '\0'
		for (; keyTable[index] != '\u00ff'; index = i + 1) {
			i = index;
			char digit = keyTable[index++];
			
			for (; keyTable[i] != '\0'; ++i) {}

			if (GameCanvas.isKeyPressed(digit)) {
				if (repeatCount != -1 && lastKey != digit) {
					newCharPending = true;
					repeatCount = -1;
					++cursorPos;
				}
				
				insertChar(index, i, target);
				lastKey = digit;
				
				if (cursorPos >= target.length()) {
					cursorPos = target.length() - 1;
				}
				return;
			}
		}

		if (GameCanvas.isKeyPressed(9)) {
			caseToggled = !caseToggled;
			return;
		}
		
		if (!GameCanvas.isKeyPressed(21)) {
			return;
		}
		
		if (target.length() > 0) {
			target.setLength(target.length() - 1);
			newCharPending = true;
			repeatDeadline = -1L;
			repeatCount = -1;
			--inputLength;
			if (inputLength < 0) {
				inputLength = 0;
			}
			
			--cursorPos;
			if (cursorPos < 0) {
				cursorPos = 0;
			}
			
			cursorVisible = true;
			return;
		}
	}
	
	private static void insertChar(int start, int end, StringBuffer target) {
		++repeatCount;
		
		if (keyTable[start + repeatCount] == '\0') {
			repeatCount = 0;
		}
		
		if (editingAlt) {
			if (target.length() < maxInputLength) {
				target.append(keyTable[end - 1]);
				++inputLength;
			} else {
				target.setCharAt(target.length() - 1, keyTable[end - 1]);
			}
			
			repeatCount = -1;
			repeatDeadline = 0L;
			return;
		}
		
		if (newCharPending) {
			if (target.length() < maxInputLength) {
				target.append(keyTable[start + repeatCount]);
				++inputLength;
			} else {
				target.setCharAt(target.length() - 1, keyTable[start + repeatCount]);
			}
		} else {
			target.setCharAt(target.length() - 1, keyTable[start + repeatCount]);
		}
		
		repeatDeadline = System.currentTimeMillis() + 1000L;
		
		if (end - start == 1) {
			repeatDeadline = 0L;
		}
		
		newCharPending = false;
	}

	public static final boolean dispatchKey(int keyCode) {
		boolean handled = false;
		
		if (null != keyCodes) {
			for (int i = 0; i < keyCodes.length && !handled; i++) {
				if (keyCode == keyCodes[i] || keyCodes[i] == 127 /* any */) {
					handled = true;
					
					executeAction(keyCode, keyActions[i], keyParams[i]);
				}
			}
		}
		
		if (consumeAllKeys) {
			handled = true;
		}
		
		return handled;
	}

	private static final void executeAction(int keyCode, int actionId, int actionParam) {
		switch (actionId) {
		
		case 0:
			return;
		
		case 1: 
			moveSelectionUp();
			return;
		
		case 2: 
			moveSelectionDown();
			return;
		
		case 3: 
			if (itemActions != null) {
				executeAction(keyCode, itemActions[selectedIndex], itemParams[selectedIndex]);
			}
			return;
		
		case 4: 
			showScreen(actionParam);
			return;
		
		case 5: 
			scrollTextDown();
			return;
		
		case 6: 
			scrollTextUp();
			return;
		
		case 7:
			clearContent();
			GameCanvas.gameState = actionParam;
			return;
		
		case 134:
			
			if (editingAlt) {
				handleKeyInput(inputTextAlt);
				inputResultAlt = inputTextAlt.toString();
			} else {
				handleKeyInput(inputText);
				inputResult = inputText.toString();
			}
			return;
		
		default:
			handleCommand(actionId, actionParam);
			return;
		}
	}
	
	private static final void handleCommand(int command, int arg) {
		switch (command) {
		case 101:
		case 102:
			GameCanvas.soundEnabled = true;
			if (command == 102) {
				GameCanvas.soundEnabled = false;
			}
			GameCanvas.saveSaveData();
			if (GameCanvas.isCommunityEnabled()) {
				CheckpointData.loadSaved();
				return;
			}
			clearContent();
			GameCanvas.gameState = 0;
			return;
			
		case 110:
			GameCanvas.retryLevel();
			return;
			
		case 112:
			if (GameCanvas.languageId != arg) {
				GameCanvas.unloadStrings();
				GameCanvas.languageId = arg;
				GameCanvas.loadLanguage();
				GameCanvas.saveSaveData();
				if (GameCanvas.isCommunityEnabled()) {
					CheckpointData.openConnectionScreen();
				}
			}
			if (GameCanvas.splashActive) {
				showScreen(19);
				return;
			}
			showScreen(5);
			return;
			
		case 113:
			GameScreen.platformRequestAndExit(GameCanvas.catalogUrl);
			return;
			
		case 114:
			if (screenId == 9) {
				GameCanvas.addHighScore(inputText.toString(), GameCanvas.currentScore);
				showScreen(11);
				return;
			}
			if (GameCanvas.isCommunityEnabled()) {
				if (screenId == 505) {
					showScreen(506);
					return;
				}
			}
			break;
			
			case 116:
            return;

        case 120:
            if (GameCanvas.currentCheckpoint == -1) {
                GameCanvas.startNewGame();
            	return;
            }
            showScreen(8);
            return;
		
					
		case 121:
			GameCanvas.resetCheckpoint();
			return;
			
		case 123:
			GameCanvas.difficulty++;
			if ((GameCanvas.completedFirst && GameCanvas.difficulty > 2) || (GameCanvas.difficulty > 1 && !GameCanvas.completedFirst)) {
				GameCanvas.difficulty = 0;
			}
			GameCanvas.saveSaveData();
			return;
		
		case 124:
			GameCanvas.soundEnabled = !GameCanvas.soundEnabled;
			GameCanvas.saveSaveData();
			if (GameCanvas.soundEnabled) {
				Sound.play(1);
			} else {
				Sound.stop();
			}
			return;
		
		case 130:
			GameCanvas.startRound((byte) arg);
			return;
			
		case 131:
			GameCanvas.clearKeyStates();
			clearContent();
			GameCanvas.gameState = 5;
			GameCanvas.lastTickMillis = System.currentTimeMillis();
			return;
			
		case 133:
			GameCanvas.requestExit();
			return;
		
		case 135:
			GameCanvas.startNewGame();
			return;
		
		case 136:
			GameCanvas.selectNextScreen();
			return;
			
		default:
			if (GameCanvas.isCommunityEnabled()) {
				CheckpointData.handleCommand(command, arg);
			}
			break;
		}
	}
	
	private static final void scrollTextUp() {
		if (textIndex > 0) {
			--textIndex;
		}
	}
	
	private static final void scrollTextDown() {
		if (!atTextEnd && textIndex < textLines.length - 1) {
			++textIndex;
		}
	}

	private static final void moveSelectionUp() {
		if (GameCanvas.isCommunityEnabled()) {
			if (screenId == 505) {
				selectedIndex = 0;
				editingAlt = false;
				inputLength = inputText.length();
				cursorPos = inputLength;
				return;
			}
		}

		if (selectedIndex > 0) {
			--selectedIndex;
			if (selectedIndex < scrollTop) {
				--scrollTop;
			}
		} else {
			selectedIndex = itemCount - 1;
			scrollTop = itemCount - visibleRows;
			if (scrollTop < 0) {
				scrollTop = 0;
			}
		}

		if (scrollIndex > 0) {
			--scrollIndex;
		}
	}
	
	private static final void moveSelectionDown() {
		if (GameCanvas.isCommunityEnabled()) {
			if (screenId == 505) {
				selectedIndex = 1;
				editingAlt = true;
				inputLength = inputTextAlt.length();
				cursorPos = inputLength;
				return;
			}
		}
		if (selectedIndex < itemCount - 1) {
            ++selectedIndex;
            if (selectedIndex > lastVisibleIndex) {
                ++scrollTop;
            }
        } else {
            selectedIndex = 0;
            scrollTop = 0;
            lastVisibleIndex = scrollTop + visibleRows;
        }

        if (!atTextEnd && scrollIndex < pageItemCount - 1) {
            ++scrollIndex;
        }
    }

	
	public static void paint(Graphics g) {
		if (!layoutPending) {
			clearBackground(g);
		} else {
			g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		}
		
		bottomY = GameScreen.screenHeight - (arrowHeight + 2);
		
		switch (screenId) {
		case 4:
		case 7:
		case 21:
		case 3:
		case 2:
		case 1:
		case 8:
		case 10:
		case 6:
		case 5:
		case 20:
		case 23:
			paintList(g);
			return;
		
		case 17:
		case 16:
		case 19:
		case 12:
		case 13:
		case 14:
		case 15:
		case 22:
			paintTextLines(g);
			return;
		
		default:
			if (screenId == 11) {
				paintMessage(g);
				return;
			}
			
			if (screenId == 9) {
				paintInputBox(g);
				return;
			}
			
			if (GameCanvas.isCommunityEnabled()) {
				CheckpointData.paint(g);
			}
			break;
		}
	}
	
	public static final void showScreen(int screenIndex) {
		setPendingCommand(screenIndex);
	}
	
	public static final void setPendingCommand(int commandId) {
		GameCanvas.restartRequested = true;
		pendingCommand = commandId;
	}

	public static final int getBottomY() {
		return !layoutValid ? GameScreen.screenHeight - (10 + GameCanvas.fontHeight) : defaultBottomY;
	}
	
	public static final int getRightX() {
		return !layoutValid ? GameScreen.screenWidth - 10 : defaultRightX;
	}

	public static final void buildScreen() {
		leftSoftKey = -1;
		rightSoftKey = -1;
		
		String[] args;
		int itemIndex;
		
		switch (screenId) {
		case 1:
			args = new String[] {GameCanvas.getString(GameCanvas.soundEnabled ? 6 : 7)};
			
			
			if (layoutPending) {
				setBounds(5, 5, getRightX(), getBottomY(), false);
				setHeader(GameCanvas.getString(1), null);
				addItem(GameCanvas.getString(2), 131, -1);
				itemIndex = addItemWithArgs(GameCanvas.getString(4), 124, -1, args);
				itemIndexes[0] = itemIndex;
				itemIndex = addItem(GameCanvas.getString(5), 4, 21);
				layoutItems();
			}
			
			setItem(itemIndexes[0], GameCanvas.getString(4), args, 124, -1);
			
			leftSoftKey = 8;
			rightSoftKey = 9;
			needsNavKeys = true;
			needsSoftKeys = true;
			addKey(7, 131);
			break;
		
		case 2:
			if (layoutPending) {
				setBounds(5, 5, getRightX(), getBottomY(), needsRedraw);
				setHeader(GameCanvas.getString(23), null);
				addItem(GameCanvas.getString(24), 112, 1);
				addItem(GameCanvas.getString(25), 112, 2);
				addItem(GameCanvas.getString(26), 112, 3);
				addItem(GameCanvas.getString(27), 112, 4);
				addItem(GameCanvas.getString(28), 112, 5);
				layoutItems();
			}
			
			leftSoftKey = 8;
			if (!GameCanvas.splashActive) {
				rightSoftKey = 9;
				addKeyWithParam(7, 4, 5);
			}
			needsNavKeys = true;
			needsSoftKeys = true;
			break;
			
		case 3:
			if (layoutPending) {
				setBounds(5, 5, getRightX(), getBottomY(), needsRedraw);
				setHeader(GameCanvas.getString(22), null);
				addItem(GameCanvas.getString(32), 4, 4);
				if (GameCanvas.isCommunityEnabled()) {
					if (!CheckpointData.loggedIn) {
						CheckpointData.openNameScreen();
					}
				}
				
				if (!GameCanvas.isCommunityEnabled()) {
					addItem(GameCanvas.getString(38), 4, 11);
				}
				
				itemIndex = addItem(GameCanvas.getString(39), 4, 5);
				
				if (GameCanvas.catalogUrl != (null)) {
					itemIndex = addItem(GameCanvas.getString(61), 4, 20);
				}
				
				showAltOptions = false;
				itemIndex = addItem(GameCanvas.getString(42), 4, 6);
				itemIndex = addItem(GameCanvas.getString(60), 4, 7);
				layoutItems();
			}
			
			leftSoftKey = 8;
			rightSoftKey = 60;
			needsNavKeys = true;
			needsSoftKeys = true;
			addKeyWithParam(7, 4, 7);
			break;
			
		case 4:
			if (layoutPending) {
				GameCanvas.restoreProgress();
				setBounds(5, 5, getRightX(), getBottomY(), needsRedraw);
				setHeader(GameCanvas.getString(32), null);
				itemIndex = addItem(GameCanvas.getString(48), 120, -1);
				
				if(GameCanvas.currentCheckpoint != -1){
					itemIndex = addItem(GameCanvas.getString(49), 121, -1);
				}
				
				itemIndex = addItem(GameCanvas.getString(37), 4, 10);
				layoutItems();
			}
			
			leftSoftKey = 8;
			rightSoftKey = 9;
			needsNavKeys = true;
			needsSoftKeys = true;
			addKeyWithParam(7, 4, 3);
			break;
			
		case 5:
			args = new String[] {GameCanvas.getString(34 + GameCanvas.difficulty)};
			if (layoutPending) {
				setBounds(5, 5, getRightX(), getBottomY(), needsRedraw);
				setHeader(GameCanvas.getString(39), null);
				itemIndex = addItemWithArgs(GameCanvas.getString(33), 123, -1, args);
				itemIndexes[0] = itemIndex;
				args[0] = GameCanvas.getString(GameCanvas.soundEnabled ? 6 : 7);
				itemIndex = addItemWithArgs(GameCanvas.getString(4), 124, -1, args);
				itemIndexes[1] = itemIndex;
				
				if (GameCanvas.isCommunityEnabled()) {
					if (GameCanvas.operatorCommunity != 1) {
						if (GameCanvas.operatorCommunity != 0) {
							addItem(GameCanvas.getString(23), 4, 2);
						}
					}
				} else {
					addItem(GameCanvas.getString(23), 4, 2);
				}
				
				layoutItems();
			} else {
				setItem(itemIndexes[0], GameCanvas.getString(33), args, 123, -1);
				args[0] = GameCanvas.getString(GameCanvas.soundEnabled ? 6 : 7);
				setItem(itemIndexes[1], GameCanvas.getString(4), args, 124, -1);
			}
			
			leftSoftKey = 8;
			rightSoftKey = 9;
			needsNavKeys = true;
			needsSoftKeys = true;
			addKeyWithParam(7, 4, 3);
			break;
			
		case 6:
			if (layoutPending) {
				setBounds(5, 5, getRightX(), getBottomY(), needsRedraw);
				setHeader(GameCanvas.getString(42), null);
				itemIndex = addItem(GameCanvas.getString(43), 4, 12);
				itemIndex = addItem(GameCanvas.getString(44), 4, 13);
				itemIndex = addItem(GameCanvas.getString(45), 4, 14);
				itemIndex = addItem(GameCanvas.getString(46), 4, 15);
				layoutItems();
			}
			
			leftSoftKey = 8;
			rightSoftKey = 9;
			needsNavKeys = true;
			needsSoftKeys = true;
			if (!showAltOptions) {
				addKeyWithParam(7, 4, 3);
				break;
			}
			
			addKeyWithParam(7, 4, 1);
			break;
			
		case 7:
			if (layoutPending) {
				setBounds(5, 5, getRightX(), getBottomY(), needsRedraw);
				setHeader(GameCanvas.getString(60), null);
				setSubtitle(GameCanvas.getString(17), null, true, true);
				layoutItems();
			}
			
			leftSoftKey = 18;
			rightSoftKey = 19;
			addKeyWithParam(6, 133, -1);
			addKeyWithParam(7, 4, 3);
			break;
			
		case 8:
			if (layoutPending) {
				setBounds(5, 5, getRightX(), getBottomY(), needsRedraw);
				setHeader(GameCanvas.getString(17), null);
				setSubtitle(GameCanvas.getString(63), null, true, true);
				
				layoutItems();
			}
			
			leftSoftKey = 18;
			rightSoftKey = 19;
			addKeyWithParam(6, 135, -1);
			addKeyWithParam(7, 4, 4);
			break;
			
		case 10:
			if (layoutPending) {
				setBounds(5, 5, getRightX(), getBottomY(), needsRedraw);
				setHeader(GameCanvas.getString(37), null);
				int round = 0;
				args = new String[1];
				
				for (round = 0; round < GameCanvas.maxRound; ++round) {
					args[0] = String.valueOf(round + 1);
					itemIndex = addItemWithArgs(GameCanvas.getString(13), 130, round + 1, args);
				}
				
				layoutItems();
			}
			
			leftSoftKey = 8;
			rightSoftKey = 9;
			needsNavKeys = true;
			needsSoftKeys = true;
			addKeyWithParam(7, 4, 4);
			break;
			
		case 11:
			if (layoutPending) {
				setBounds(5, 5, getRightX(), getBottomY(), needsRedraw);
				setHeader(GameCanvas.getString(38), null);
				scrollIndex = 0;
				layoutItems();
			}
			
			leftSoftKey = -1;
			rightSoftKey = 9;
			addKeyWithParam(7, 4, 3);
			needsNavKeys = true;
			break;
		
		case 12:
			if (layoutPending) {
				setBounds(5, 5, getRightX(), getBottomY(), needsRedraw);
				setHeader(GameCanvas.getString(43), null);
				setTextLines(GameCanvas.getString(50), null, false);
				layoutItems();
			}
			
			leftSoftKey = -1;
			rightSoftKey = 9;
			needsOkKeys = true;
			addKeyWithParam(7, 4, 6);
			break;
			
		case 13:
			if (layoutPending) {
				setBounds(5, 5, getRightX(), getBottomY(), needsRedraw);
				setHeader(GameCanvas.getString(44), null);
				args = new String[] {GameCanvas.getString(52)};
				setTextLines(GameCanvas.getString(51), args, false);
				layoutItems();
			}
			
			leftSoftKey = -1;
			rightSoftKey = 9;
			needsOkKeys = true;
			addKeyWithParam(7, 4, 6);
			break;
			
		case 14:
			if (layoutPending) {
				setBounds(5, 5, getRightX(), getBottomY(), needsRedraw);
				setHeader(GameCanvas.getString(45), null);
				setTextLines(GameCanvas.getString(54), null, false);
				layoutItems();
			}
			
			leftSoftKey = -1;
			rightSoftKey = 9;
			needsOkKeys = true;
			addKeyWithParam(7, 4, 6);
			break;
		
		case 15:
			if (layoutPending) {
				setBounds(5, 5, getRightX(), getBottomY(), needsRedraw);
				setHeader(GameCanvas.getString(46), null);
				args = new String[3];
				args[0] = GameCanvas.appName;
				args[1] = GameCanvas.appVersion;
				args[2] = "\n";
				setTextLines(new StringBuffer().append(GameCanvas.getString(47)).append("\n\n").append(GameCanvas.getString(55)).toString(), args, false);
				layoutItems();
			}
			
			leftSoftKey = -1;
			rightSoftKey = 9;
			needsOkKeys = true;
			addKeyWithParam(7, 4, 6);
			break;
			
		case 17:
		case 16:
			if (layoutPending) {
				setBounds(5, 5, getRightX(), getBottomY(), false);
				itemIndex = 0;
				
				int msg;
				if (screenId == 16) {
					setHeader(GameCanvas.getString(56), null);
					msg = 57;
				} else {
					setHeader(GameCanvas.getString(16), null);
					msg = 58;
				}
				
				args = null;
				setTextLines(GameCanvas.getString(msg), args, false);
				layoutItems();
				textOffsetY = bottomY - contentStartY;
				moreTextAbove = false;
			}
			
			--textOffsetY;
			leftSoftKey = 8;
			addKey(6, 136);
			if (moreTextAbove) {
				handleCommand(136, -1);
				return;
			}
			break;
			
		case 19:
			args = new String[2];
			if (layoutPending) {
				GameCanvas.timers[0] = 10000;
			}
			
			int seconds = (GameCanvas.timers[0] + 999) / 1000;
			args[0] = GameCanvas.getString(GameCanvas.soundEnabled ? 6 : 7);
			args[1] = Integer.toString(seconds);
			
			if (layoutPending) {
				setBounds(5, 5, getRightX(), getBottomY(), needsRedraw);
				setHeader(GameCanvas.getString(29), null);
				setSubtitle(GameCanvas.getString(30), args, true, false);
				setTextLines(GameCanvas.getString(68), null, true);
				layoutItems();
			}
			
			if (GameCanvas.timers[0] == 0) {
				if(GameCanvas.isCommunityEnabled()){
					CheckpointData.loadSaved();
				} else{
					GameCanvas.gameState = 0;
				}
			}
			
			setSubtitleFixed(GameCanvas.getString(30), args, true);
			leftSoftKey = 18;
			rightSoftKey = 19;
			addKey(6, 101);
			addKey(7, 102);
			needsOkKeys = true;
			break;
			
		case 20:
			if (layoutPending) {
				setBounds(5, 5, getRightX(), getBottomY(), needsRedraw);
				setHeader(GameCanvas.getString(61), null);
				setSubtitle(GameCanvas.getString(62), null, true, true);
				layoutItems();
			}
			
			leftSoftKey = 18;
			rightSoftKey = 19;
			addKey(6, 113);
			addKeyWithParam(7, 4, 3);
			break;
			
		case 21:
			if (layoutPending) {
				setBounds(5, 5, getRightX(), getBottomY(), needsRedraw);
				setHeader(GameCanvas.getString(17), null);
				setSubtitle(GameCanvas.getString(21), null, true, true);
				
				layoutItems();
			}
			
			leftSoftKey = 18;
			rightSoftKey = 19;
			addKeyWithParam(6, 110, -1);
			addKeyWithParam(7, 4, 1);
			break;
			
		case 22:
			if (layoutPending) {
				setBounds(5, 5, getRightX(), getBottomY(), needsRedraw);
				setHeader(GameCanvas.getString(40), null);
				setTextLines(GameCanvas.getString(41), null, false);
				layoutItems();
			}
			
			leftSoftKey = 8;
			rightSoftKey = -1;
			needsOkKeys = true;
			
			int returnScreen;
			if (GameCanvas.languageId == -1) {
				returnScreen = 2;
			} else {
				GameCanvas.timers[0] = 10000;
				returnScreen = 19;
			}
			
			addKeyWithParam(6, 4, returnScreen);
			break;
			
		default:
			if (GameCanvas.isCommunityEnabled()) {
				CheckpointData.updateScreen();
			}
			
			if (screenId == 9) {
				if (layoutPending) {
					setBounds(5, 5, getRightX(), getBottomY(), needsRedraw);
					setHeader(GameCanvas.getString(38), null);
					itemIndex = addItem(GameCanvas.getString(66), 134, 0);
					inputResult = "";
					inputText.setLength(0);
					inputText.append(inputResult);
					editingAlt = false;
					inputLength = 0;
					cursorPos = 0;
					repeatCount = -1;
					lastKey = -1;
					repeatDeadline = -1L;
					newCharPending = true;
					layoutItems();
				}
				
				leftSoftKey = 8;
				addKey(6, 114);
				if (inputText.length() > 0) {
					rightSoftKey = 67;
					addKeyWithParam(21, 134, -1);
				}
				
				needsDigitKeys = true;
			}
			break;
		}
		
		if (needsSoftKeys) {
			needsSoftKeys = false;
			keyCodes[keyCount] = 6;
			keyActions[keyCount] = 3;
			keyParams[keyCount++] = 0;
			keyCodes[keyCount] = 5;
			keyActions[keyCount] = 3;
			keyParams[keyCount++] = 0;
			keyCodes[keyCount] = 16;
			keyActions[keyCount] = 3;
			keyParams[keyCount++] = 0;
		}
		
		if (needsNavKeys) {
			needsNavKeys = false;
			keyCodes[keyCount] = 1;
			keyActions[keyCount] = 1;
			keyParams[keyCount++] = 0;
			keyCodes[keyCount] = 13;
			keyActions[keyCount] = 1;
			keyParams[keyCount++] = 0;
			keyCodes[keyCount] = 2;
			keyActions[keyCount] = 2;
			keyParams[keyCount++] = 0;
			keyCodes[keyCount] = 19;
			keyActions[keyCount] = 2;
			keyParams[keyCount++] = 0;
		}
		
		if (needsOkKeys) {
			needsOkKeys = false;
			keyCodes[keyCount] = 1;
			keyActions[keyCount] = 6;
			keyParams[keyCount++] = 0;
			keyCodes[keyCount] = 13;
			keyActions[keyCount] = 6;
			keyParams[keyCount++] = 0;
			keyCodes[keyCount] = 2;
			keyActions[keyCount] = 5;
			keyParams[keyCount++] = 0;
			keyCodes[keyCount] = 19;
			keyActions[keyCount] = 5;
			keyParams[keyCount++] = 0;
		}
		
		if (needsDigitKeys) {
			needsDigitKeys = false;
			keyCodes[keyCount] = 11;
			keyActions[keyCount] = 134;
			keyParams[keyCount++] = -1;
			keyCodes[keyCount] = 12;
			keyActions[keyCount] = 134;
			keyParams[keyCount++] = -1;
			keyCodes[keyCount] = 13;
			keyActions[keyCount] = 134;
			keyParams[keyCount++] = -1;
			keyCodes[keyCount] = 14;
			keyActions[keyCount] = 134;
			keyParams[keyCount++] = -1;
			keyCodes[keyCount] = 15;
			keyActions[keyCount] = 134;
			keyParams[keyCount++] = -1;
			keyCodes[keyCount] = 16;
			keyActions[keyCount] = 134;
			keyParams[keyCount++] = -1;
			keyCodes[keyCount] = 17;
			keyActions[keyCount] = 134;
			keyParams[keyCount++] = -1;
			keyCodes[keyCount] = 18;
			keyActions[keyCount] = 134;
			keyParams[keyCount++] = -1;
			keyCodes[keyCount] = 19;
			keyActions[keyCount] = 134;
			keyParams[keyCount++] = -1;
			keyCodes[keyCount] = 20;
			keyActions[keyCount] = 134;
			keyParams[keyCount++] = -1;
			keyCodes[keyCount] = 9;
			keyActions[keyCount] = 134;
			keyParams[keyCount++] = -1;

			if (--blinkCounter <= 0) {
				blinkCounter = 8;
				cursorVisible = !cursorVisible;
			}

			if (repeatDeadline != -1L && System.currentTimeMillis() > repeatDeadline) {
				repeatDeadline = -1L;
				newCharPending = true;
				++cursorPos;
				cursorVisible = true;
				repeatCount = -1;
			}
		}
		needsRedraw = true;
	}

	private static final void loadArrowImage() {
		arrowImage = PackedResources.loadImage("menuArrows.png");
		if (arrowImage != null) {
			arrowWidth = (byte) arrowImage.getWidth();
			arrowHeight = (byte) arrowImage.getHeight();
		}
	}
	
	
	private static void clearBackground(Graphics g) {
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	}
	
	public static final int paintSoftKey(Graphics g, boolean left) {
		int y = GameCanvas.getBottomY() - g.getTranslateY();
		int x = 2 - g.getTranslateX();
		byte softKey = left ? leftSoftKey : rightSoftKey;
		
		if (!left) {
			x = GameScreen.screenWidth - GameCanvas.getStringWidth(GameCanvas.getString(softKey)) - g.getTranslateX();
		}
		
		GameCanvas.drawText(g, GameCanvas.getString(softKey), x, y - 2);
		return y - 1;
	}
	
	
	private static final void paintArrows(Graphics g, boolean moreBelow, boolean moreAbove) {
		int x = GameScreen.screenWidth - arrowWidth >> 1;
		int y = GameScreen.screenHeight - (arrowHeight + 2);
		int clipX;
		
		if (moreAbove && moreBelow) {
			g.setClip(x, y, arrowWidth, arrowHeight);
		} else if (moreAbove) {
			clipX = (GameScreen.screenWidth >> 1) - (arrowWidth >> 2);
			x = clipX;
			g.setClip(x, y, arrowWidth >> 1, arrowHeight);
		} else if (moreBelow) {
			clipX = (GameScreen.screenWidth >> 1) - (arrowWidth >> 2);
			g.setClip(clipX, y, arrowWidth >> 1, arrowHeight);
			x = clipX - (arrowWidth >> 1);
		}
		
		if (moreAbove || moreBelow) {
			g.drawImage(arrowImage, x, y, 20);
		}
	}
	
	
	private static final void paintHeader(Graphics g) {
		int y = headerY;
		int maxWidth = 0;
		
		for (int i = 0; i < headerLines.length; ++i) {
			GameCanvas.drawCenteredText(g, headerLines[i], contentCenterX, y);
			
			int width;
			if ((width = GameCanvas.getStringWidth(headerLines[i])) > maxWidth) {
				maxWidth = width;
			}
			
			y += GameCanvas.fontHeight + 2;
		}

		if (headerLines.length > 0) {
			int x = contentCenterX - (maxWidth >> 1) - 1;
			g.setClip(0, y, GameScreen.screenWidth, y + 3);
			g.setColor(16759586);
			g.drawLine(x, y, x + maxWidth, y);
			++y;
			g.setColor(0);
			g.drawLine(x, y, x + maxWidth, y);
		}
	}
	
	
	private static final void paintSubtitle(Graphics g) {
		int y = subtitleY;
		
		for (int i = 0; i < subtitleLines.length; ++i) {
			if (subtitleCentered) {
				GameCanvas.drawCenteredText(g, subtitleLines[i], contentCenterX, y);
			} else {
				GameCanvas.drawText(g, subtitleLines[i], contentX, y);
			}
			
			y += GameCanvas.fontHeight + 2;
		}
	}

	
	public static final void paintList(Graphics g) {
		if (headerLines != null) {
			paintHeader(g);
		}

		if (subtitleLines != null) {
			paintSubtitle(g);
		}

		if (leftSoftKey >= 0) {
			paintSoftKey(g, true);
		}

		if (rightSoftKey >= 0) {
			paintSoftKey(g, false);
		}

		int y = contentStartY;
		int boxHeight = 0;
		int startLine = 0;
		
		if (wrappedItems != null && wrappedItems.length > 0) {
			int i = scrollTop;
			
			for (i = scrollTop; i < itemCount; ++i) {
				int firstLine = lineStarts[i];
				int lastLine = lineStarts[i + 1];
				int lineCount = lastLine - firstLine;
				
				if (boxHeight + lineCount > visibleRows) {
					lastVisibleIndex = i - 1;
					break;
				}
				
				boxHeight += lineCount;
				
				if (i == selectedIndex) {
					int highlightHeight = (lineCount - 1) * (GameCanvas.fontHeight + 2) + GameCanvas.fontHeight;
					g.setClip(contentX, y, contentWidth, highlightHeight + 3);
					g.setColor(2250035);
					g.fillRect(contentX, y, contentWidth, highlightHeight + 3);
				}
				
				for (int line = firstLine; line < lastLine; ++line) {
					if (i == selectedIndex) {
						GameCanvas.getStringWidth(wrappedItems[line]);
					}
					
					GameCanvas.drawCenteredText(g, wrappedItems[line], contentCenterX, y);
					y += GameCanvas.fontHeight + 2;
				}
				
				if (i == selectedIndex) {
					g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				}
				
				y += 2;
				lastVisibleIndex = itemCount - 1;
			}
			
			boolean hasAbove = scrollTop > 0;
			paintArrows(g, lastVisibleIndex < itemCount - 1, hasAbove);
		}
	}
	
	public static final void paintMessage(Graphics g) {
		if (headerLines != null) {
			paintHeader(g);
		}

		if (subtitleLines != null) {
			paintSubtitle(g);
		}

		if (leftSoftKey >= 0) {
			paintSoftKey(g, true);
		}

		if (rightSoftKey >= 0) {
			paintSoftKey(g, false);
		}

		int y = contentStartY;
		int index = scrollIndex;
		atTextEnd = false;
		boolean hasAbove = index > 0;
		boolean hasBelow = true;
		
		String[] names = null;
		int[] scores = null;
		
		if (screenId == 11) {
			names = GameCanvas.highScoreNames;
			scores = GameCanvas.highScores;
			pageItemCount = scores.length;
		} else {
			if (GameCanvas.isCommunityEnabled()) {
				if (screenId == 517) {
					names = CheckpointData.entryNames;
					scores = CheckpointData.entryScores;
					
					if (names == null) {
						textLines = GameCanvas.wrapText(new StringBuffer().append(GameCanvas.getString(109)).append("\n").toString(), getRightX(), (String[]) null);
						
						for (int i = 0; i < textLines.length; ++i) {
							GameCanvas.drawText(g, textLines[i], contentX, y);
							y += GameCanvas.fontHeight + 4;
						}
						pageItemCount = 0;
						return;
					}
					
					pageItemCount = scores.length;
				}
			}
		}
		
		StringBuffer line = new StringBuffer();
		
		do {
			line.setLength(0);
			line.append(index + 1).append(") ");
			
			String name = names[index];
			String scoreText = new StringBuffer().append("   ").append(scores[index++]).toString();
			
			int charIndex = 0;
			do {
				if (name.length() > 0) {
					line.append(name.charAt(charIndex++));
				}
				
			} while (GameCanvas.getStringWidth(new StringBuffer().append(line.toString()).append(scoreText).toString()) < contentWidth && charIndex < name.length());
			
			if (charIndex < name.length()) {
				line.delete(line.length() - 2, line.length());
				line.append("...");
			}
			
			GameCanvas.drawText(g, line.toString(), contentX, y);
			GameCanvas.drawText(g, scoreText, contentX + contentWidth - 5 - GameCanvas.getStringWidth(scoreText), y);
			y += GameCanvas.fontHeight + 4;
			
		} while (index < pageItemCount && y + (GameCanvas.fontHeight << 1) + 2 < bottomY);
		
		if (index == pageItemCount) {
			atTextEnd = true;
			hasBelow = false;
		}
		
		paintArrows(g, hasBelow, hasAbove);
	}

	
	public static final void paintTextLines(Graphics g) {
		if (headerLines != null) {
			paintHeader(g);
		}

		if (subtitleLines != null) {
			paintSubtitle(g);
		}

		if (leftSoftKey >= 0) {
			paintSoftKey(g, true);
		}

		if (rightSoftKey >= 0) {
			paintSoftKey(g, false);
		}

		int startY = contentStartY;
		int y = startY;
		
		if (screenId == 16 || screenId == 17) {
			y += textOffsetY;
		}
		
		int index = textIndex;
		atTextEnd = false;
		boolean hasAbove = index > 0;
		boolean hasBelow = true;
		
		int maxY = bottomY - GameCanvas.fontHeight;
		if (screenId == 16 || screenId == 17) {
			maxY = GameScreen.screenHeight - (GameCanvas.fontHeight + 2) - 5;
		}
		
		while (index < textLines.length && y + GameCanvas.fontHeight < maxY) {
			if (screenId == 16 || screenId == 17) {
				if (y < startY) {
					y += GameCanvas.fontHeight + 2;
					++index;
					continue;
				}
			}
			
			if (textCentered) {
				GameCanvas.drawCenteredText(g, textLines[index++], contentCenterX, y);
			} else {
				GameCanvas.drawText(g, textLines[index++], contentX, y);
			}
			
			y += GameCanvas.fontHeight + 2;
		}
		
		if (y < startY) {
			moreTextAbove = true;
		}
		
		if (index == textLines.length) {
			atTextEnd = true;
			hasBelow = false;
		}
		
		if (screenId != 16 && screenId != 17) {
			paintArrows(g, hasBelow, hasAbove);
		}
	}
	
	
	public static final void paintInputBox(Graphics g) {
		int y;
		
		if (headerLines != null) {
			paintHeader(g);
		}

		if (subtitleLines != null) {
			paintSubtitle(g);
		}

		if (leftSoftKey >= 0) {
			paintSoftKey(g, true);
		}

		if (rightSoftKey >= 0) {
			paintSoftKey(g, false);
		}

		int centerY = GameScreen.screenHeight >> 1;
		int width = contentWidth - 10;
		int height = GameCanvas.fontHeight + (GameCanvas.fontHeight >> 1);
		int x = GameScreen.screenWidth - width >> 1;
		y = 0;
		int fieldY = 0;
		
		if (itemCount == 1) {
            fieldY = centerY;
            y = fieldY - (GameCanvas.fontHeight + 2);
        } else if (itemCount == 2) {
            if (GameCanvas.isCommunityEnabled()) {
                if (GameCanvas.operatorCommunity != 2) {
                    fieldY = centerY >> 1;
                    y = fieldY - (GameCanvas.fontHeight + 2);
                }
            }
        }
		
		GameCanvas.drawText(g, itemLabels[0], x, y);
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		int rectY = y + (GameCanvas.fontHeight + 2);
		g.setColor(0);
		g.fillRect(x, rectY, width, height);
		
		if (editingAlt) {
			g.setColor(526344);
		} else {
			g.setColor(16777215);
		}
			
		g.drawRect(x, rectY, width, height);
		int textY = rectY + (GameCanvas.fontHeight >> 2);
		
		GameCanvas.drawText(g, inputText.toString(), x + 5, textY);
		if (!editingAlt && cursorVisible) {
			GameCanvas.drawText(g, "_", x + 5 + GameCanvas.getStringWidth(inputText.toString().substring(0, cursorPos)), textY + 2);
		}
		
		if (itemCount == 2) {
			if (GameCanvas.isCommunityEnabled()) {
				if (GameCanvas.operatorCommunity != 2) {
					y = centerY + (centerY >> 1) - (GameCanvas.fontHeight + 2);
					fieldY = y;
					
					GameCanvas.drawText(g, itemLabels[1], x, y);
					g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
					rectY = fieldY + (GameCanvas.fontHeight + 2);
					
					g.setColor(0);
					g.fillRect(x, rectY, width, height);

					if (editingAlt) {
						g.setColor(16777215);
					} else {
						g.setColor(526344);
					}
					
					g.drawRect(x, rectY, width, height);
					textY = rectY + (GameCanvas.fontHeight >> 2);
					
					GameCanvas.drawText(g, inputTextAlt.toString(), x + 5, textY);
					if (editingAlt && cursorVisible) {
						GameCanvas.drawText(g, "_", x + 5 + GameCanvas.getStringWidth(inputTextAlt.toString().substring(0, cursorPos)), textY + 2);
					}
				}
			}
		}
	}

	
	public static final void startLoading() {
		clearContent();
		GameCanvas.gameState = 6;
	}
	
	public static final void clearContent() {
		headerY = 5;
		contentStartY = 0;
		subtitleY = 0;
		
		if (headerLines != null) {
			for (int i = 0; i < headerLines.length; ++i) {
				headerLines[i] = null;
			}
			
			headerLines = null;
		}
		
		headerHeight = 0;
		if (subtitleLines != null) {
			for (int i = 0; i < subtitleLines.length; ++i) {
				subtitleLines[i] = null;
			}
			
			subtitleLines = null;
		}
		
		if (wrappedItems != null) {
			for (int i = 0; i < wrappedItems.length; ++i) {
				wrappedItems[i] = null;
			}
			
			wrappedItems = null;
		}
		
		if (itemLabels != null) {
			for (int i = 0; i < itemLabels.length; ++i) {
				itemLabels[i] = null;
			}
			
			itemLabels = null;
		}
		
		subtitleHeight = 0;
		subtitleCentered = true;
		lineStarts = null;
		itemActions = null;
		itemParams = null;
		selectedIndex = 0;
		scrollTop = 0;
		lastVisibleIndex = 0;
		itemTotal = 0;
		textIndex = 0;
		textCentered = false;

		if (textLines != null) {
			for (int i = 0; i < textLines.length; ++i) {
				textLines[i] = null;
			}
			
			textLines = null;
		}
		
		leftSoftKey = -1;
		rightSoftKey = -1;
	}
	
	public static final void setBounds(int x, int y, int width, int height, boolean layoutOnly) {
		contentX = x;
		contentTopY = y;
		contentWidth = width;
		contentBottomY = height;
		contentCenterX = x + (contentWidth >> 1);
		contentStartY = contentTopY;
		clearContent();	
	}
	
	public static final void setHeader(String text, String[] params) {
		headerLines = GameCanvas.wrapText(text, contentWidth, params);
		headerY = contentTopY;
		headerHeight = (GameCanvas.fontHeight + 2) * headerLines.length + 2;
		subtitleY = headerY + headerHeight + 8;
		contentStartY = subtitleY;
	}

	public static final void setSubtitle(String text, String[] params, boolean alignCenter, boolean offsetFromHeaderCenter) {
		subtitleLines = GameCanvas.wrapText(text, contentWidth, params);
		subtitleHeight = (GameCanvas.fontHeight + 2) * subtitleLines.length;
		
		if (subtitleY == 0) {
			subtitleY = contentTopY;
		}
		
		if (offsetFromHeaderCenter) {
			subtitleY += contentBottomY - subtitleY - subtitleHeight >> 1;
		}
		
		contentStartY = subtitleY + subtitleHeight + 8;
		subtitleCentered = alignCenter;
	}

	
	public static final void setSubtitleFixed(String text, String[] params, boolean alignCenter) {
		subtitleLines = GameCanvas.wrapText(text, contentWidth, params);
		subtitleHeight = (GameCanvas.fontHeight + 2) * subtitleLines.length;
		
		contentStartY = subtitleY + subtitleHeight + 8;
		subtitleCentered = alignCenter;
	}

	public static final void setTextLines(String text, String[] params, boolean alignCenter) {
		textLines = GameCanvas.wrapText(text, contentWidth, params);
		textCentered = alignCenter;
	}

	
	public static final int addItem(String label, int actionId, int param) {
		return addItemWithArgs(label, actionId, param, null);
	}
	
	public static final int addItemWithArgs(String label, int actionId, int param, String[] args) {
		if (itemLabels == null) {
			itemLabels = new String[30];
			itemActions = new int[30];
			itemParams = new int[30];
			lineStarts = new int[31];
			itemTotal = 0;
		}
		
		itemLabels[itemTotal] = GameCanvas.formatString(label, args);
		itemActions[itemTotal] = (short) actionId;
		itemParams[itemTotal++] = (short) param;
		return itemTotal - 1;
	}
	
	private static void setItem(int index, String label, String[] args, int actionId, int param) {
		itemLabels[index] = GameCanvas.formatString(label, args);
		itemActions[index] = (short) actionId;
		itemParams[index] = (short) param;
		rebuildItemLines();
	}
	
	private static void rebuildItemLines() {
		String[] lines = null;
		int i = 0;
		StringBuffer buffer = new StringBuffer();
		
		if (itemLabels != null) {
			for (i = 0; i <= itemTotal; ++i) {
				lines = GameCanvas.wrapText(buffer.toString(), contentWidth, (String[]) null);
				int[] lineIndex = lineStarts;
				lineIndex[i] = buffer.toString().equals("") ? 0 : lines.length;
				
				if (i < itemTotal) {
					buffer.append(new StringBuffer().append(itemLabels[i]).append("\n").toString());
				}
			}
			
			wrappedItems = GameCanvas.wrapText(buffer.toString(), contentWidth, (String[]) null);
		}
	}

	
	public static final void layoutItems() {
		layoutPending = false;
		rebuildItemLines();
		visibleRows = contentBottomY - (arrowHeight + 2);
		
		if (headerLines != null) {
			visibleRows -= headerHeight;
		}
		
		if (subtitleLines != null) {
			visibleRows -= subtitleHeight;
		}
		
		visibleRows /= GameCanvas.fontHeight + 4;
		
		if (itemActions != null) {
			int[] actions = itemActions;
			itemActions = new int[itemTotal];
			System.arraycopy(actions, 0, itemActions, 0, itemTotal);
			
			int[] params = itemParams;
			itemParams = new int[itemTotal];
			System.arraycopy(params, 0, itemParams, 0, itemTotal);
			
			int[] starts = lineStarts;
			lineStarts = new int[itemTotal + 1];
			System.arraycopy(starts, 0, lineStarts, 0, itemTotal + 1);
			
			itemCount = itemTotal;
		}
	}

	
	
	private static void ensureKeyArrays() {
		if (keyCodes == null) {
			keyCodes = new int[32];
			keyActions = new int[32];
			keyParams = new int[32];
			keyCount = 0;
		}
	}

	public static final void clearKeys() {
		keyCount = 0;
		for (int i = 0; i < 32; ++i) {
			keyCodes[i] = 0;
			keyActions[i] = 0;
			keyParams[i] = 0;
		}
	}

	public static final void addKey(int keyCode, int actionId) {
		addKeyWithParam(keyCode, actionId, 0);
	}
	
	public static final void addKeyWithParam(int keyCode, int actionId, int param) {
		if (keyCount < 32) {
			keyCodes[keyCount] = keyCode;
			keyActions[keyCount] = actionId;
			keyParams[keyCount++] = param;
		}
	}
}

/*
 * Runs the game's menu screens: a title screen with a scripted sprite, a level-select grid with an
 * SMS unlock panel, rankings, a sound option, help pages and an about page. All three entry points
 * switch on the byte in state: handleKey reacts to key codes, update advances one tick and returns
 * -1 or 100, and paint draws the current screen with the shared wipe overlay on top. Most screen
 * changes are two-step: handleKey stores the target in result and clears GameUtil.wipeInDone, and
 * update applies it through setState once GameUtil.wipeOutStarted is raised. When the target is
 * -100, update returns 100 instead. release drops the images, texts and sprite when the screen is
 * finished.
 */
package unnamed;

import com.src.Midlet;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    /**
     * Screen code: -3 main menu, -2 startup sound prompt, 0 level select, 1 rankings, 2 sound
     * option, 3 help, 4 about. Codes 5 and 6 only trigger side effects in setState. Until the
     * first setState it stays -1, which paint treats as the default case and draws only the wipe.
     */
    private byte state = -1;

    public Image menuBack = null;
    public Image pointer = null;
    public Image pointer2 = null;
    public Image rect = null;
    public Image questionMark = null;
    public Image questionMark2 = null;
    public Image nameLogo = null;
    /**
     * Pending target applied by update when the wipe reports wipeOutStarted. -100 is not a screen:
     * it makes update return 100.
     */
    private byte result = 0;
    /**
     * Per-slot coordinates for the 12 levels, x in column 0 and y in column 1, laid out by
     * loadResources as a grid of three columns and four rows.
     */
    public int[][] levelSlots = new int[12][3];
    /**
     * Copy of the selected slot's x and y, refreshed each update in state 0; drawLevelSelect
     * blinks the cursor image there.
     */
    public int[] cursorPos = new int[2];
    /**
     * Zero-based level slot, kept in 0..11 by handleKey; a step of 1 moves within the grid and a
     * step of 3 moves one row.
     */
    private int selectedIndex = 0;
    /**
     * Copied from RankingData in loadResources; the scores are turned into strings there so
     * drawRankings can pass them straight to drawString.
     */
    private String[] rankNames = new String[5];
    private String[] rankScores = new String[5];
    /**
     * Ten digit images each, cut from a horizontal sheet in loadResources and held statically so
     * they outlive this instance.
     */
    public static Image[] digitsSmall = new Image[10];
    public static Image[] digitsLarge = new Image[10];
    public static Image[] digitsMedium = new Image[10];
    public Vector aboutText = null;
    public Vector helpText = null;
    /**
     * Height of one help page, used both to paginate (countPages) and to draw (drawPage) so the
     * two agree.
     */
    public int pageHeight = 155;
    /**
     * Wrap width handed to wrapText for the help text.
     */
    public static int aboutWidth = 150;
    public int helpPageCount;
    /**
     * One-based page shown by drawHelpPage; setState(3) resets it to 1.
     */
    public int helpPage = 1;
    /**
     * Tick counter for the title animation, cycling 0..200 in update and used by setPlayerInput as
     * a script position.
     */
    public int animFrame;
    /**
     * Only meaningful in state 0: 0 shows the level grid, 1 shows the SMS unlock panel for the
     * selected level.
     */
    private int subMode = 0;
    /**
     * Item counts mirrored from GameProgress during sub-mode 1 so they can be passed back
     * unchanged to GameProgress.save.
     */
    public int heartCount;
    public int shadowCount;
    public int speedCount;
    public int thunderCount;
    public int timeCount;
    /**
     * Set when confirm is pressed in sub-mode 1 and cleared on leaving it, so a second press
     * cannot start another send.
     */
    public boolean smsSent = false;
    /**
     * Ensures the reward after a successful send is applied once, although paint runs every frame
     * while the success flag stays set.
     */
    public boolean smsDone = false;
    public Image[] menuItems = null;
    /**
     * Centre point of the main-menu item image (anchor 3 centres horizontally and vertically); the
     * two pointers are placed relative to it.
     */
    public int menuX = 165;
    public int menuY = 220;
    /**
     * Index 0..6 into menuItems; on confirm it becomes the target state, so 0..4 open a screen and
     * 5 or 6 reach setState's stop cases.
     */
    public int menuIndex = 0;
    public int nameX = 85;
    public int nameY = 75;
    /**
     * The rank column's x; names and headers use nameX and nameY, with rows 25 px apart.
     */
    public int rankX = 212;
    public int helpX = 88;
    public int helpY = 29;
    /**
     * Subtracted from every level-select coordinate before drawing. For example slot 0 at (115,
     * 132) is drawn at (90, 55).
     */
    public int spriteOffsetX = 25;
    public int spriteOffsetY = 77;
    /**
     * Array reference taken from LevelStore in setState(0); 1 lets the level start, 0 draws a
     * question mark.
     */
    public int[] levelUnlocked;
    /**
     * Title-screen sprite, created on the first update in state -3 and freed in release.
     */
    public GameState player;

    /**
     * Loads saved progress and the level table before the resources. When the argument is -2, the
     * screen opens on the sound prompt. Otherwise the wipe starts and result is set to -3, so the
     * main menu appears at the next pending action.
     */
    public MenuScreen(byte stateToApply) {
        GameProgress.getInstance().load();
        LevelStore.getInstance().load();
        this.animFrame = 0;
        this.loadResources();
        if (stateToApply == -2) {
            this.setState((byte) -2);
        } else {
            GameUtil.wipeInDone = false;
            this.result = -3;
        }
    }

    /**
     * Draws the current state and then always ends with GameUtil.drawWipe, so the transition
     * overlay covers every screen, including sub-modes and unknown codes.
     */
    public final void paint(Graphics graphics) {
        switch (this.state) {
            case 0:
                switch (this.subMode) {
                    case 0:
                        this.drawLevelSelect(graphics);
                        GameUtil.drawWipe(graphics);
                        return;
                    case 1:
                        // The item counts are re-read from GameProgress on every paint so that
                        // the save below writes back the current values, changing only giftsLeft
                        // and shareCount.
                        this.heartCount = GameProgress.getInstance().heartCount;
                        this.shadowCount = GameProgress.getInstance().shadowCount;
                        this.speedCount = GameProgress.getInstance().speedCount;
                        this.thunderCount = GameProgress.getInstance().thunderCount;
                        this.timeCount = GameProgress.getInstance().timeCount;
                        // Covers the full 320x240 screen, hiding the level grid while the SMS
                        // panel is open.
                        GameUtil.drawPanel(graphics, 0, 0, 320, 240, 0);
                        graphics.setColor(0xFFFF00);
                        graphics.setFont(Font.getDefaultFont());
                        graphics.drawImage(GameUtil.backImage, 257, 205, 0);
                        // Draws the unlock message prepared by SmsPromotion.buildMessage; the
                        // status texts below are drawn over it.
                        SmsPromotion.paint(graphics);
                        if (this.smsSent) {
                            // Sending is still in progress while neither result flag is set; the
                            // status text blinks, visible when frameCount % 10 is 5..9, half of
                            // each ten-frame cycle.
                            if (!SmsPromotion.succeeded && !SmsPromotion.failed) {
                                graphics.setColor(0xFFFFFF);
                                if (MainCanvas.frameCount % 10L > 4L) {
                                    graphics.drawString("\u53d1\u9001\u4e2d...", 118, 213, 0);
                                }
                            }
                            if (SmsPromotion.succeeded) {
                                graphics.setColor(0xFFFFFF);
                                if (MainCanvas.frameCount % 10L > 4L) {
                                    graphics.drawString("\u77ed\u4fe1\u53d1\u9001\u6210\u529f", 118, 213, 0);
                                }
                                // Runs only once per success. Without smsDone, shareCount would
                                // rise on every painted frame.
                                if (!this.smsDone) {
                                    // Reloads first so shareCount and giftsLeft are read from the
                                    // stored values rather than stale ones.
                                    GameProgress.getInstance().load();
                                    this.smsDone = true;
                                    // Every third successful share grants a gift. For example, a
                                    // stored shareCount of 2 becomes 3 and 3 % 3 == 0, so
                                    // giftsLeft goes up by one; a stored count of 0 becomes 1 and
                                    // grants nothing.
                                    if ((GameProgress.getInstance().shareCount + 1) % 3 == 0) {
                                        GameProgress.save(this.heartCount, this.shadowCount, this.speedCount, this.thunderCount, this.timeCount, GameProgress.getInstance().giftsLeft + 1, GameProgress.getInstance().shareCount + 1);
                                    } else {
                                        GameProgress.save(this.heartCount, this.shadowCount, this.speedCount, this.thunderCount, this.timeCount, GameProgress.getInstance().giftsLeft, GameProgress.getInstance().shareCount + 1);
                                    }
                                    GameProgress.getInstance().load();
                                    // selectedIndex is zero-based, so the level number passed to
                                    // LevelStore is one higher; the table is then reloaded so the
                                    // new state is picked up.
                                    LevelStore.getInstance().unlock(this.selectedIndex + 1);
                                    LevelStore.getInstance().load();
                                    // Rebuilds the unlock message after the send, the same text
                                    // built when the panel was opened.
                                    SmsPromotion.buildMessage("\u53d1\u9001\u5373\u53ef\u5f00\u542f\u672c\u5173(\u4f7f\u7528\u6e38\u620f\u5927\u793c\u5305\u53ef\u4ee5\u5f00\u542f\u5168\u5173)\n");
                                }
                            }
                            if (SmsPromotion.failed) {
                                graphics.setColor(0xFFFFFF);
                                if (MainCanvas.frameCount % 10L > 4L) {
                                    graphics.drawString("\u77ed\u4fe1\u53d1\u9001\u5931\u8d25", 118, 213, 0);
                                }
                            }
                            GameUtil.drawWipe(graphics);
                            return;
                        }
                        // The play image is shown only until the send starts; once smsSent is true
                        // the branch above returns first.
                        graphics.drawImage(GameUtil.playImage, 10, 205, 0);
                        GameUtil.drawWipe(graphics);
                        return;
                }
                // Any other subMode value draws nothing but the wipe.
                GameUtil.drawWipe(graphics);
                return;
            case 1:
                this.drawRankings(graphics);
                break;
            case 2:
                this.drawSoundOption(graphics);
                break;
            case 3:
                this.drawHelpPage(graphics);
                break;
            case 4:
                this.drawAbout(graphics);
                break;
            case -3:
                this.drawMainMenu(graphics);
                break;
            case -2:
                MenuScreen.drawSoundPrompt(graphics);
                break;
            default:
                break;
        }
        GameUtil.drawWipe(graphics);
    }

    /**
     * Returns 100 only when a wipe completes with result -100; every other path returns -1.
     * Applying result here, rather than in handleKey, changes the screen only once the wipe
     * reports wipeOutStarted.
     */
    public final int update() {
        if (GameUtil.wipeOutStarted) {
            GameUtil.wipeOutStarted = false;
            if (this.result == -100) {
                return 100;
            }
            this.setState(this.result);
        }
        switch (this.state) {
            case 0:
                // Keeps the blinking cursor on the slot chosen by handleKey.
                this.cursorPos[0] = this.levelSlots[this.selectedIndex][0];
                this.cursorPos[1] = this.levelSlots[this.selectedIndex][1];
                break;
            case -3:
                // Created lazily, so drawMainMenu relies on at least one update in state -3 having
                // run before it paints.
                if (this.player == null) {
                    this.player = new GameState(GameUtil.loadImage("/com/res/sprite/player.png"), 36, 41, false);
                }
                if (this.animFrame == 0) {
                    // At the start of each loop the sprite is placed at x = 360, past the
                    // 320-pixel screen width, so it walks in from the right.
                    this.player.resetTo(360, 85);
                }
                this.setPlayerInput(this.animFrame);
                this.player.update(this.animFrame, System.currentTimeMillis());
                // Counts 0..200 and then wraps to 0, so one animation loop lasts 201 ticks and
                // then restarts from the reset position.
                if (++this.animFrame > 200) {
                    this.animFrame = 0;
                    break;
                }
                break;
        }
        return -1;
    }

    // Scripted movement of the title-screen sprite, driven by the animation frame
    private void setPlayerInput(int frame) {
        switch (frame) {
            case 0: {
                this.player.moveLeft = false;
                return;
            }
            case 1: {
                this.player.moveLeft = true;
                return;
            }
            case 48: {
                this.player.moveLeft = false;
                this.player.moveUp = true;
                return;
            }
            case 51: {
                this.player.moveUp = false;
                this.player.moveDown = true;
                return;
            }
            case 65: {
                this.player.moveDown = false;
                this.player.moveRight = true;
                return;
            }
            case 68: {
                this.player.moveLeft = true;
                this.player.moveRight = false;
                return;
            }
            case 83: {
                this.player.moveUp = true;
                return;
            }
            case 100: {
                this.player.moveUp = false;
                this.player.moveDown = true;
                return;
            }
            case 103: {
                this.player.moveLeft = false;
                return;
            }
            case 106: {
                this.player.moveRight = true;
                this.player.moveDown = false;
                return;
            }
            case 118: {
                this.player.moveRight = false;
                this.player.moveLeft = true;
                return;
            }
            case 124: {
                this.player.moveLeft = false;
                this.player.moveUp = true;
                return;
            }
            case 168: {
                this.player.moveUp = false;
            }
        }
    }

    /**
     * Fills the screen black and draws a centred question (anchor 65 is horizontal centre plus
     * baseline) with two labels in the bottom corners. They line up with the soft keys -6 and -7
     * that handleKey reads in states -2 and 2.
     */
    private static void drawSoundPrompt(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 240);
        graphics.setColor(0xFFFFFF);
        graphics.setFont(GameUtil.smallFont);
        graphics.drawString("\u662f\u5426\u5f00\u542f\u97f3\u6548\uff1f", 160, 120, 65);
        // Placed one small-font height above the bottom edge with top-left anchor; the opposite
        // label uses anchor 40 (right and bottom) at the corner itself.
        graphics.drawString("\u662f", 0, 240 - GameUtil.smallFont.getHeight(), 0);
        graphics.drawString("\u5426", 320, 240, 40);
    }

    /**
     * Layers are drawn back to front: background, logo, sprite shadow, the shared radar pings and
     * trail, the sprite, its popups, then the selected item with a pointer on each side.
     */
    private void drawMainMenu(Graphics graphics) {
        graphics.drawImage(this.menuBack, 0, 0, 0);
        graphics.drawImage(this.nameLogo, 0, 0, 0);
        this.player.renderShadow(graphics);
        GameState.radarPings.draw(graphics, 0, 0);
        GameState.trail.draw(graphics, 0, 0);
        this.player.render(graphics);
        this.player.renderPopups(graphics);
        graphics.drawImage(this.menuItems[this.menuIndex], this.menuX, this.menuY, 3);
        // pointer2 sits 60 px left of the item centre and pointer 61 px right, framing the item
        // image.
        graphics.drawImage(this.pointer2, this.menuX - 10 - 50, this.menuY + 1, 3);
        graphics.drawImage(this.pointer, this.menuX + 50 + 11, this.menuY, 3);
    }

    /**
     * Draws five rows at nameY + i * 25, with headers 25 px above the first row; names sit at
     * nameX and scores at nameX + 65.
     */
    private void drawRankings(Graphics graphics) {
        this.drawFrame(graphics, 0xC7EBFB);
        graphics.setColor(0);
        graphics.setFont(GameUtil.largeFont);
        graphics.drawString("\u79ef\u5206\u699c", 139, 31, 0);
        graphics.setColor(0xFF0000);
        graphics.drawString("\u59d3\u540d", this.nameX, this.nameY - 25, 0);
        graphics.drawString("\u540d\u6b21", this.rankX - 5, this.nameY - 25, 0);
        graphics.drawString("\u5206\u6570", this.nameX + 69, this.nameY - 25, 0);
        graphics.drawString("1", this.rankX, this.nameY, 0);
        graphics.drawString("2", this.rankX, this.nameY + 25, 0);
        graphics.drawString("3", this.rankX, this.nameY + 50, 0);
        graphics.drawString("4", this.rankX, this.nameY + 75, 0);
        graphics.drawString("5", this.rankX, this.nameY + 100, 0);
        graphics.setColor(0, 0, 0);
        graphics.setFont(GameUtil.largeFont);
        for (int i = 0; i < 5; ++i) {
            graphics.drawString(this.rankNames[i], this.nameX, this.nameY + i * 25, 0);
            graphics.drawString(this.rankScores[i], this.nameX + 65, this.nameY + i * 25, 0);
        }
        graphics.drawString("\u8fd4\u56de", 198, 204, 0);
    }

    /**
     * drawPage shows page helpPage of the pre-wrapped help text in a block pageHeight tall,
     * matching the pagination computed in loadResources.
     */
    private void drawHelpPage(Graphics graphics) {
        this.drawFrame(graphics, 0xC7EBFB);
        graphics.setColor(-12282836);
        GameUtil.drawPage(this.helpText, graphics, this.helpX, this.helpY, this.pageHeight, this.helpPage, 0);
        graphics.drawImage(GameUtil.backImage, 173, 197, 0);
    }

    private void drawAbout(Graphics graphics) {
        this.drawFrame(graphics, 0xC7EBFB);
        graphics.setColor(-12282836);
        graphics.setFont(GameUtil.largeFont);
        GameUtil.drawLines(this.aboutText, graphics, this.helpX, this.helpY);
        graphics.drawImage(GameUtil.backImage, 173, 197, 0);
    }

    private void drawSoundOption(Graphics graphics) {
        MenuScreen.drawSoundPrompt(graphics);
    }

    /**
     * Each slot draws a tile, then either the question-mark overlay or its one-based level number
     * in small digits. The tens digit is drawn only when non-zero, 10 px left of the units. For
     * example, i = 10 is level 11: tens digit 1 at slot x + 5, units digit 1 at x + 15, both
     * shifted by spriteOffsetX.
     */
    private void drawLevelSelect(Graphics graphics) {
        this.drawFrame(graphics, 0xC7EBFB);
        for (int i = 0; i < this.levelSlots.length; ++i) {
            graphics.drawImage(this.questionMark, this.levelSlots[i][0] - this.spriteOffsetX, this.levelSlots[i][1] - this.spriteOffsetY, 0);
            // A value of 0 in levelUnlocked draws the question-mark overlay instead of the level
            // number.
            if (this.levelUnlocked[i] == 0) {
                graphics.drawImage(this.questionMark2, this.levelSlots[i][0] + 15 - this.spriteOffsetX, this.levelSlots[i][1] + 1 - this.spriteOffsetY, 0);
                continue;
            }
            int digit = 0;
            int level = (i + 1) % 100;
            if ((digit = level / 10) > 0) {
                graphics.drawImage(MenuScreen.digitsSmall[digit], this.levelSlots[i][0] + 15 - 10 - this.spriteOffsetX, this.levelSlots[i][1] + 1 - this.spriteOffsetY, 0);
            }
            level = (i + 1) % 10;
            graphics.drawImage(MenuScreen.digitsSmall[level], this.levelSlots[i][0] + 15 - this.spriteOffsetX, this.levelSlots[i][1] + 1 - this.spriteOffsetY, 0);
        }
        graphics.drawImage(GameUtil.backImage, 202 - this.spriteOffsetX, 248 - this.spriteOffsetY, 0);
        graphics.drawImage(GameUtil.confirmImage, 112 - this.spriteOffsetX, 248 - this.spriteOffsetY, 0);
        graphics.setColor(0);
        graphics.setFont(GameUtil.smallFont);
        graphics.drawString("\u8bf7\u9009\u62e9\u5173\u5361\uff1a", 191 - this.spriteOffsetX, 118 - this.spriteOffsetY, 65);
        // The cursor is visible when frameCount % 20 is 11..19, nine frames of each twenty.
        if (MainCanvas.frameCount % 20L > 10L) {
            graphics.drawImage(GameUtil.closeImage, this.cursorPos[0] - this.spriteOffsetX, this.cursorPos[1] - this.spriteOffsetY, 0);
        }
    }

    /**
     * Shared backdrop for the inner screens: background, a frame image at (72, 15), and a 163x199
     * fill of the given colour inside it.
     */
    private void drawFrame(Graphics graphics, int frameColor) {
        graphics.drawImage(this.menuBack, 0, 0, 0);
        graphics.drawImage(this.rect, 72, 15, 0);
        graphics.setColor(frameColor);
        graphics.fillRect(76, 24, 163, 199);
    }

    /**
     * Key input is ignored while GameUtil.wipeInDone is false. Most exits set result and start the
     * wipe; the state change itself happens in update once wipeOutStarted is raised. State -2
     * calls setState directly.
     */
    public final int handleKey(int keyCode) {
        if (!GameUtil.wipeInDone) {
            return -1;
        }
        handled: switch (this.state) {
            case 0:
                switch (keyCode) {
                    // Back in sub-mode 0 returns to the main menu through the wipe. In sub-mode 1
                    // it returns to the grid, reloads progress and levels, and clears every SMS
                    // flag and the message page so the next unlock attempt starts fresh.
                    case -7:
                        switch (this.subMode) {
                            case 0:
                                GameUtil.wipeInDone = false;
                                this.result = -3;
                                break handled;
                            case 1:
                                this.subMode = 0;
                                GameProgress.getInstance().load();
                                LevelStore.getInstance().load();
                                this.smsSent = false;
                                SmsPromotion.succeeded = false;
                                SmsPromotion.failed = false;
                                this.smsDone = false;
                                GameUtil.pageIndex = 1;
                                break handled;
                        }
                        break handled;
                    case -6:
                    case -5:
                    case 53: {
                        switch (this.subMode) {
                            case 0: {
                                // A value of 1 in levelUnlocked marks a playable level: result -100
                                // makes update return 100, and the level is passed on one-based.
                                // Any other value opens the SMS sub-mode to unlock the level.
                                if (this.levelUnlocked[this.selectedIndex] == 1) {
                                    this.result = -100;
                                    GameUtil.wipeInDone = false;
                                    GameScreen.startLevel = (byte)(this.selectedIndex + 1);
                                    break handled;
                                }
                                this.subMode = 1;
                                SmsPromotion.sentCount = 0;
                                SmsPromotion.buildMessage("\u53d1\u9001\u5373\u53ef\u5f00\u542f\u672c\u5173(\u4f7f\u7528\u6e38\u620f\u5927\u793c\u5305\u53ef\u4ee5\u5f00\u542f\u5168\u5173)\n");
                                break handled;
                            }
                            case 1: {
                                // A send already started ignores further confirms until the panel
                                // is left with -7.
                                if (this.smsSent) break handled;
                                this.smsSent = true;
                                SmsPromotion.startSending();
                                break handled;
                            }
                        }
                        break handled;
                    }
                    case -1: 
                    case 50: {
                        if (this.subMode == 1) break handled;
                        // Moves back one row of three; blocked in the top row. For example, index
                        // 1 would become -2 and is refused.
                        if (this.selectedIndex - 3 < 0) break handled;
                        this.selectedIndex -= 3;
                        break handled;
                    }
                    case -4: 
                    case 54: {
                        // In the SMS panel, this key pages the promotion text forward through
                        // GameUtil.pageIndex instead of moving the selection.
                        if (this.subMode == 1) {
                            ++GameUtil.pageIndex;
                            break handled;
                        }
                        // Steps forward one slot and stops at the last, index 11.
                        if (this.selectedIndex >= this.levelSlots.length - 1) break handled;
                        ++this.selectedIndex;
                        break handled;
                    }
                    case -2: 
                    case 56: {
                        if (this.subMode == 1) break handled;
                        // Moves down a row; blocked in the bottom row. For example, index 9 would
                        // become 12, past index 11.
                        if (this.selectedIndex + 3 > this.levelSlots.length - 1) break handled;
                        this.selectedIndex += 3;
                        break handled;
                    }
                    case -3: 
                    case 52: {
                        if (this.subMode == 1) {
                            // In the SMS panel, pages back but never below page 1.
                            if (GameUtil.pageIndex > 1) {
                                --GameUtil.pageIndex;
                                break handled;
                            }
                            break handled;
                        }
                        if (this.selectedIndex <= 0) break handled;
                        --this.selectedIndex;
                        break handled;
                    }
                }
                break;
            // Rankings: any of the four listed keys returns to the main menu through the wipe.
            case 1:
                switch (keyCode) {
                    case -7:
                    case -6:
                    case -5:
                    case 53: {
                        GameUtil.wipeInDone = false;
                        this.result = -3;
                    }
                }
                break;
            // About: only -7 leaves, back to the main menu.
            case 4:
                switch (keyCode) {
                    case -7: {
                        GameUtil.wipeInDone = false;
                        this.result = -3;
                    }
                }
                break;
            case -3:
                switch (keyCode) {
                    case -6: 
                    case -5: 
                    case 53: {
                        // The highlighted item index becomes the target state directly, so menu
                        // order must match the state codes.
                        this.result = (byte)this.menuIndex;
                        GameUtil.wipeInDone = false;
                        break handled;
                    }
                    case -3: 
                    case -1: 
                    case 50: 
                    case 52: {
                        // Moving back from the first item wraps to the last (index 6).
                        if (this.menuIndex > 0) {
                            --this.menuIndex;
                            break handled;
                        }
                        if (this.menuIndex != 0) break handled;
                        this.menuIndex = 6;
                        break handled;
                    }
                    case -4: 
                    case -2: 
                    case 54: 
                    case 56: {
                        // Moving forward from the last item wraps to the first.
                        if (this.menuIndex == 6) {
                            this.menuIndex = 0;
                            break handled;
                        }
                        if (this.menuIndex >= 6) break handled;
                        ++this.menuIndex;
                        break handled;
                    }
                }
                break;
            case -2:
                switch (keyCode) {
                    // The startup prompt switches to the main menu at once through setState,
                    // without waiting for a wipe; -6 also starts music track 0 first.
                    case -7: {
                        this.setState((byte)-3);
                        break handled;
                    }
                    case -6: {
                        MusicPlayer.play(0);
                        this.setState((byte)-3);
                    }
                }
                break;
            case 2:
                switch (keyCode) {
                    case -7: {
                        // -7 turns music off and -6 turns it on, each checking MusicPlayer.playing
                        // first so it doesn't stop or start twice; both then return to the main
                        // menu.
                        if (MusicPlayer.playing) {
                            MusicPlayer.stop(0);
                        }
                        GameUtil.wipeInDone = false;
                        this.result = -3;
                        break handled;
                    }
                    case -6: {
                        if (!MusicPlayer.playing) {
                            MusicPlayer.play(0);
                        }
                        GameUtil.wipeInDone = false;
                        this.result = -3;
                    }
                }
                break;
            case 3:
                switch (keyCode) {
                    case -7: {
                        GameUtil.wipeInDone = false;
                        this.result = -3;
                        break handled;
                    }
                    case -4: 
                    case 54: {
                        // Advances until helpPage reaches helpPageCount + 1.
                        if (this.helpPage >= this.helpPageCount + 1) break handled;
                        ++this.helpPage;
                        break handled;
                    }
                    case -3: 
                    case 52: {
                        // Pages back no further than the first page.
                        if (this.helpPage <= 1) break handled;
                        --this.helpPage;
                        break handled;
                    }
                }
        }
        return -1;
    }

    /**
     * Runs once from the constructor. It loads the menu images, builds the level grid, copies
     * rankings, cuts three digit strips, and wraps the about and help texts. helpPageCount is
     * computed last because it needs the wrapped help text.
     */
    private void loadResources() {
        this.nameLogo = GameUtil.loadImage("/com/res/menu/name.png");
        // Wrapped at 150 px, with the listed characters as extra break points.
        this.aboutText = GameUtil.wrapText("\u5f00\u53d1\u5546\uff1a \u793a\u4f8b\u5f00\u53d1\u56e2\u961f\n\u5ba2\u670d\u7535\u8bdd\uff1a00000000000 \n\u5ba2\u670d\u90ae\u7bb1\uff1asupport@studio.example", 150, ",?!");
        this.menuBack = GameUtil.loadImage("/com/res/menu/menuback.png");
        this.pointer = GameUtil.loadImage("/com/res/menu/pointer.png");
        this.pointer2 = GameUtil.loadImage("/com/res/menu/pointer2.png");
        this.rect = GameUtil.loadImage("/com/res/menu/rect.png");
        this.questionMark = GameUtil.loadImage("/com/res/menu/wenhao.png");
        this.questionMark2 = GameUtil.loadImage("/com/res/menu/wenhao2.png");
        // Seven item images named item0..item6, one per menuIndex value.
        this.menuItems = new Image[7];
        for (int i = 0; i < this.menuItems.length; ++i) {
            this.menuItems[i] = GameUtil.loadImage(new StringBuffer().append("/com/res/menu/item").append(i).append(".png").toString());
        }
        for (int i = 0; i < this.levelSlots.length; ++i) {
            // Three columns 47 px apart and rows 27 px apart. For example, i = 5 gives x = 2 * 47
            // + 115 = 209 and y = 1 * 27 + 132 = 159.
            this.levelSlots[i][0] = i % 3 * 47 + 115;
            this.levelSlots[i][1] = i / 3 * 27 + 132;
        }
        for (int i = 0; i < this.rankNames.length; ++i) {
            this.rankNames[i] = RankingData.getInstance().names[i];
            // Appending to an empty string converts each score to text once, so drawRankings needs
            // no conversion per frame.
            this.rankScores[i] = new StringBuffer().append("").append(RankingData.getInstance().scores[i]).toString();
        }
        Image sheet = GameUtil.loadImage("/com/res/menu/f2.png");
        for (int i = 0; i <= 9; ++i) {
            // Each sheet is cut into ten equal cells side by side: 14x14 here, 17x20 for f3 and
            // 16x18 for f4, with digit i at x = i * cell width.
            MenuScreen.digitsSmall[i] = Image.createImage(sheet, i * 14, 0, 14, 14, 0);
        }
        sheet = GameUtil.loadImage("/com/res/menu/f3.png");
        for (int i = 0; i <= 9; ++i) {
            MenuScreen.digitsLarge[i] = Image.createImage(sheet, i * 17, 0, 17, 20, 0);
        }
        sheet = GameUtil.loadImage("/com/res/menu/f4.png");
        for (int i = 0; i <= 9; ++i) {
            MenuScreen.digitsMedium[i] = Image.createImage(sheet, i * 16, 0, 16, 18, 0);
        }
        this.helpText = GameUtil.wrapText("\u6e38\u620f\u4ecb\u7ecd:\n\u5f88\u4e45\u5f88\u4e45\u4ee5\u524d\u5317\u6781\u51b0\u539f\u4e0a\u4f4f\u7740\u4e00\u4e2a\u540d\u53eb\u5e03\u4e01\u7684\u5c0f\u4f19\u5b50\uff0c \u4f46\u662f\u7531\u4e8e\u5176\u4ed6\u5730\u533a\u5929\u6c14\u975e\u5e38\u708e\u70ed.\u8bb8\u591a\u602a\u7269\u90fd\u6765\u62a2\u5360\u5e03\u4e01\u7684\u5bb6\u56ed...\u53ef\u662f\u5e03\u4e01\u6ca1\u6709\u6b66\u5668..\u53ea\u6709\u4ed6\u90a3\u559c\u7231\u7684\u51b0\u5200.\u8bf7\u4f60\u901a\u8fc7\u6e9c\u51b0\u628a\u51b0\u9762\u5212\u51fa\u4e2a\u5751\u51bb\u6b7b\u90a3\u7fa4\u602a\u7269\u5427\uff01\n\u6e38\u620f\u6280\u5de7:\n\u5343\u4e07\u4e0d\u8981\u4ece\u540e\u9762\u8ffd\u602a\u7269\u54e6\uff0c\u53ef\u4ee5\u5de7\u5999\u7684\u5728\u4ed6\u524d\u8fdb\u65b9\u5411\u753b\u5751\u57cb\u4f0f\u3002\n\u64cd\u4f5c\u8bf4\u660e:\n\u5de6\u8f6f\u952e:\u9053\u5177\u83dc\u5355\n\u53f3\u8f6f\u952e:\u7cfb\u7edf\u83dc\u5355\n\u65b9\u5411\u952e\u4e0a\u4e0b\u5de6\u53f3\u53ca\u6570\u5b57\u952e2,8,4,6\u63a7\u5236\u4eba\u7269\u7684\u4e0a\u4e0b\u5de6\u53f3\u79fb\u52a8,\u901a\u8fc7\u63a7\u5236\u4eba\u7269\u7684\u79fb\u52a8\u4f7f\u51b0\u5200\u5728\u51b0\u9762\u4e0a\u5212\u51fa\u4e00\u4e2a\u51b0\u5751\u6765\u6d88\u706d\u602a\u7269\n\u6570\u5b57\u952e7\uff1a\u4f7f\u7528\u8d85\u7ea7\u7ea2\u5fc3\n\u6570\u5b57\u952e9: \u4f7f\u7528\u5e7b\u5f71\u62a4\u4f53\n\u6570\u5b57\u952e0: \u4f7f\u7528\u8f70\u5929\u96f7\n\u661f\u82b1*\u952e: \u4f7f\u7528\u901f\u5ea6\u4e4b\u9774\n\uff03\u952e\u76d8 : \u4f7f\u7528\u65f6\u95f4\u9006\u8f6c\n\u5f53\u9053\u5177\u6570\u91cf\u4e3a0\u7684\u65f6\u5019\u70b9\u51fb\u786e\u5b9a\u952e\u53ef\u4ee5\u83b7\u5f97\u5927\u91cf\u9053\u5177\n\u5173\u5361\u9009\u62e9:\n\u5f53\u4f60\u60f3\u73a9\u672a\u66fe\u8fbe\u5230\u7684\u5173\u5361\u65f6,\u53ef\u4ee5\u70b9\u64ad\u4e00\u6b21\u670d\u52a1\u5f00\u542f\u672c\u5173\u5361\n.\u5f53\u672c\u5173\u5361\u80dc\u5229\u540e\u81ea\u52a8\u4f1a\u5f00\u542f\u4e0b\u4e00\u5173\u5173\u5361\u3002\n\u6e38\u620f\u5927\u793c\u5305(\u7279\u522b\u63a8\u8350):\n\u53ea\u8981\u7d2f\u8ba1\u70b9\u64ad\u6bcf3\u6b21\u5c06\u83b7\u8d60\u6e38\u620f\u5927\u793c\u5305.\u6e38\u620f\u6bcf\u6837\u9053\u5177\u90fd\u4f1a\u589e\u52a030\u4e2a\uff0c\u66f4\u91cd\u8981\u7684\u662f\u80fd\u5f00\u542f\u6240\u6709\u5173\u5361,\u6b64\u793c\u5305\u5728\u6e38\u620f\u4e2d\u9053\u5177\u83dc\u5355\u4e2d\u4f7f\u7528\n\u5176\u4ed6\u8bf4\u660e:\n\u5f53\u6d88\u706d\u6240\u6709\u7684\u602a\u7269\u540e\u624d\u80fd\u8fc7\u5173,\u6240\u5269\u4f59\u7684\u65f6\u95f4\u6309\u6bcf\u79d2\u589e\u52a03\u79ef\u5206\u3002\u5982\u679c\u6e38\u620f\u65f6\u95f4\u4e3a0\u6216\u8005\u8840\u91cf\u4e3a0\u7684\u65f6\u5019\u6e38\u620f\u5931\u8d25\u3002", MenuScreen.aboutWidth, "?!");
        this.helpPageCount = GameUtil.countPages(this.helpText, this.pageHeight);
    }

    /**
     * Runs the side effects for the new code before storing it. Code 5 stops MainCanvas and sets
     * the midlet's rateRequested, code 6 only stops MainCanvas, 3 rewinds help to page 1, and 0
     * loads the level table into levelUnlocked.
     */
    private void setState(byte state) {
        switch (state) {
            case 5: {
                MainCanvas.running = false;
                Midlet.instance.rateRequested = true;
                break;
            }
            case 6: {
                MainCanvas.running = false;
                break;
            }
            case 3: {
                this.helpPage = 1;
                break;
            }
            case 0: {
                // Reloaded on every entry to level select, so unlocks made elsewhere show up in
                // the grid.
                LevelStore.getInstance().load();
                this.levelUnlocked = LevelStore.getInstance().levels;
            }
        }
        this.state = state;
    }

    /**
     * Nulls the sprite, ranking arrays, text vectors, images and item array so they can be
     * collected, then asks for a collection. It expects loadResources to have run, because
     * menuItems is read without a null check.
     */
    public final void release() {
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
        if (this.rankNames != null) {
            for (int i = 0; i < this.rankNames.length; ++i) {
                this.rankNames[i] = null;
            }
            this.rankNames = null;
        }
        if (this.rankScores != null) {
            for (int i = 0; i < this.rankScores.length; ++i) {
                this.rankScores[i] = null;
            }
            this.rankScores = null;
        }
        if (this.helpText != null) {
            this.helpText.removeAllElements();
            this.helpText = null;
        }
        if (this.aboutText != null) {
            this.aboutText.removeAllElements();
            this.aboutText = null;
        }
        this.rect = null;
        this.menuBack = null;
        this.pointer = null;
        this.questionMark = null;
        this.levelSlots = null;
        this.aboutText = null;
        this.pointer2 = null;
        this.nameLogo = null;
        for (int i = 0; i < this.menuItems.length; ++i) {
            this.menuItems[i] = null;
        }
        this.menuItems = null;
        System.gc();
    }
}

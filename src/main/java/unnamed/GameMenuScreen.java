/*
 * Runs the overlay screens shown over the game: the instructions pages, the pause menu, the fail
 * and level-clear prompts, name entry, the per-level tip, the ending, and an item shop with an SMS
 * purchase page. paint and handleKey both branch on the byte state that setState stores. Each
 * screen first runs GameUtil.updateSlide, and it draws content or accepts keys only once
 * GameUtil.slideState is 1. Keys mostly set pendingAction and GameUtil.buttonPressed, and on the
 * frame updateSlide returns 1 the screen's paint method acts on pendingAction: it switches state,
 * unpauses GameScreen, or copies the value into returnState. Item counts are copied out of
 * GameProgress, edited by key handling and written back with GameProgress.save, while
 * SmsPromotion's succeeded and failed flags are polled during paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * phase, lastLevel and the level label fields are static, so they are shared by every instance;
 * the rest is per instance and partly reset by setState.
 */
public final class GameMenuScreen {
    /**
     * Baseline y of the highlighted option on the fail and level-clear screens: 118 for the first
     * option, 143 for the second. The highlight bar is drawn at optionY - 15, giving 103 or 128.
     */
    private int optionY = 118;
    /**
     * Screens in use: 2 intro pages, 11 fail, 15 pause menu, 19 level clear, 43 name entry, 44
     * level tip, 119 ending, 120 item shop. Any other value draws nothing and ignores keys.
     */
    private byte state;
    private Image imageR1 = null;
    private Image imageR2 = null;
    private Image imageR3 = null;
    private Image imageR0 = null;
    private Image imageR5 = null;
    private Image imageR4 = null;
    private Image clearedImage = null;
    /**
     * Created in loadImages. State 43 paints it after the slide and forwards every key to it.
     */
    public NameEntryScreen dialog = null;
    public Vector introLines = null;
    /**
     * Both pageHeight and wrapWidth are read in loadImages to wrap the intro and count its pages,
     * so changing them later does not rewrap introLines or recompute pageCount. pageHeight is
     * still passed to drawPage on every frame.
     */
    public int pageHeight = 155;
    public int wrapWidth = 150;
    public int pageCount;
    /**
     * One-based intro page index; setState puts it back to 1.
     */
    public int currentPage = 1;
    /**
     * Receives pendingAction when the fail, level-clear or pause-menu slide finishes, for the
     * caller to read.
     */
    public int returnState;
    /**
     * setState sets the sentinel -999. Keys store -1000 (show intro), -1001 (name entry), 122
     * (retry) or 80 (next level).
     */
    public int pendingAction;
    /**
     * Guards the reward so one successful send pays out once, even though paint runs every frame.
     * It is cleared when the back key leaves the SMS page.
     */
    public boolean messageSent = false;
    /**
     * setLength(2) in paintTip keeps only the first two characters of this buffer, a prefix
     * character and a space, before the level number and levelSuffix are appended.
     */
    public static StringBuffer levelTextBuffer = new StringBuffer("\u7b2c ");
    public static String levelSuffix = " \u5173";
    public static String levelText;
    /**
     * Level that levelText was last built for. Starting at 0 makes the first tip screen build the
     * label.
     */
    public static int lastLevel = 0;
    /**
     * Offsets added to the tip layout. With 38 and -32, the level label lands at (130, 73) and the
     * tip text at (112, 95).
     */
    public int textOffsetX = 38;
    public int textOffsetY = -32;
    /**
     * Indexed by GameScreen.currentLevel - 1, so levels 1 to 12 each have a tip. A level outside that
     * range throws an index exception.
     */
    public static final String[] tipTexts = {"用冰刀画个圈圈，把怪物圈起来消灭掉！","小心冰块，否则会滑出去很远的,你也可以消灭冰块哦！","冰比水轻，浮冰的大部分在水下！","设下圈套，当怪物进去时就收线！","小心西边，山上的积雪很不稳定！","那只怪物一眼就看中你了，别走嘛！","为什么怪牛看到你就会发狂呢！","发狂的怪牛会不顾一切的猛冲！","旋转，跳跃，永不停歇！","怪物凶猛，请多保重！","红色警报，天外飞象！","炸弹落在身边也要翩翩起舞！"};
    /**
     * Baseline y of the highlighted pause-menu row: 71, 96, 121 or 146, a step of 25 that matches
     * the image rows drawn in paintMenu.
     */
    private int menuSelection = 71;

    /**
     * 1 shows the item list and 2 the SMS purchase page of the shop. setState resets it to 1.
     */
    public static byte phase = 1;
    /**
     * Y of the highlighted shop row: 29, 51, 73, 95, 117 or 139, a step of 22 across six rows. The
     * same value selects the tip text, the reward and the item passed to applyItem.
     */
    public int selectedRow = 29;
    /**
     * The count fields are working copies of GameProgress values. paintItemShop reloads them every
     * frame, so a change survives only if the key handler saves it before the next paint.
     */
    public int heartCount;
    public int shadowCount;
    public int speedCount;
    public int thunderCount;
    public int timeCount;
    public int giftCount;
    public int shareCount;
    /**
     * Frame of the scrolling item description. Its text is drawn inside at (boxX + 10, boxY + 5)
     * with a size of (boxWidth - 10, boxHeight - 10).
     */
    public int boxX = 73;
    public int boxY = 161;
    public int boxWidth = 175;
    public int boxHeight = 63;
    public int scrollOffset = 0;
    /**
     * Text passed to SmsPromotion.buildMessage. It is set by whichever shop row was last
     * confirmed.
     */
    public String messageText = null;
    /**
     * Wrapped at width 150 in loadImages and emptied in release.
     */
    public Vector feeText = null;
    /**
     * Becomes true when SmsPromotion.startSending is called, so repeated confirms do not start a
     * second send. It also gates the status text and the play image on the SMS page.
     */
    public boolean smsPending = false;
    /**
     * Nothing shown resets this counter, so only the first three intro frames of this instance
     * draw the page at x 400, off the 320-wide screen. After that the page is drawn at (91, 27).
     */
    public int introFrames = 0;

    /**
     * Loads every image and wraps all text up front, so switching screens later does no resource
     * loading.
     */
    public GameMenuScreen() {
        loadImages();
    }

    /**
     * Reloads saved progress and restarts the text reveal. It snaps GameUtil's current position to
     * the target and zeroes the slide offsets and slideState, so the new screen plays its slide
     * from the start and ignores keys until the slide ends. optionY, menuSelection, scrollOffset,
     * smsPending and messageSent are left as they were.
     */
    public final void setState(byte newState) {
        GameProgress.getInstance().load();
        GameUtil.textReveal.reset();
        this.state = newState;
        GameUtil.currentX = GameUtil.targetX;
        GameUtil.currentY = GameUtil.targetY;
        GameUtil.slideOffsetX = 0;
        GameUtil.slideOffsetY = 0;
        GameUtil.slideState = 0;
        pendingAction = -999;
        currentPage = 1;
        selectedRow = 29;
        phase = 1;
    }

    /**
     * introLines must be wrapped before countPages runs on it.
     */
    private void loadImages() {
        imageR1 = GameUtil.loadImage("/com/res/menu/R1.png");
        imageR2 = GameUtil.loadImage("/com/res/menu/R2.png");
        imageR3 = GameUtil.loadImage("/com/res/menu/R3.png");
        imageR0 = GameUtil.loadImage("/com/res/menu/R0.png");
        imageR5 = GameUtil.loadImage("/com/res/menu/R5.png");
        imageR4 = GameUtil.loadImage("/com/res/menu/R4.png");
        clearedImage = GameUtil.loadImage("/com/res/menu/tongguan.png");
        dialog = new NameEntryScreen();
        // "?!" is passed to wrapText as its third argument for both wrapped texts.
        introLines = GameUtil.wrapText("游戏介绍:\n很久很久以前北极冰原上住着一个名叫布丁的小伙子， 但是由于其他地区天气非常炎热.许多怪物都来抢占布丁的家园...可是布丁没有武器..只有他那喜爱的冰刀.请你通过溜冰把冰面划出个坑冻死那群怪物吧！\n游戏技巧:\n千万不要从后面追怪物哦，可以巧妙的在他前进方向画坑埋伏。\n操作说明:\n左软键:道具菜单\n右软键:系统菜单\n方向键上下左右及数字键2,8,4,6控制人物的上下左右移动,通过控制人物的移动使冰刀在冰面上划出一个冰坑来消灭怪物\n数字键7：使用超级红心\n数字键9: 使用幻影护体\n数字键0: 使用轰天雷\n星花*键: 使用速度之靴\n＃键盘 : 使用时间逆转\n当道具数量为0的时候点击确定键可以获得大量道具\n关卡选择:\n当你想玩未曾达到的关卡时,可以点播一次服务开启本关卡\n.当本关卡胜利后自动会开启下一关关卡。\n游戏大礼包(特别推荐):\n只要累计点播每3次将获赠游戏大礼包.游戏每样道具都会增加30个，更重要的是能开启所有关卡,此礼包在游戏中道具菜单中使用\n其他说明:\n当消灭所有的怪物后才能过关,所剩余的时间按每秒增加3积分。如果游戏时间为0或者血量为0的时候游戏失败。",
                wrapWidth, "?!");
        pageCount = GameUtil.countPages(introLines, pageHeight);
        feeText = GameUtil.wrapText("           资费说明:\n您将选择使用由XX(中国)科技有限责任公司提供的XXXXX务,信息费2元每/条.继续点播开始享受服务,返回则不扣费.\n客服电话:12300000000.！", 150, "?!");
    }

    /**
     * Each case draws its screen. Most also draw the back image at (262, 215) and the confirm
     * image at (2, 215), the two soft-key corners.
     */
    public final void paint(Graphics g) {
        switch (state) {
            case 2:
                paintIntro(g);
                g.drawImage(GameUtil.backImage, 262, 215, 0);
                g.drawImage(GameUtil.confirmImage, 2, 215, 0);
                return;
            case 11:
                paintFail(g);
                return;
            case 15:
                paintMenu(g);
                g.drawImage(GameUtil.backImage, 262, 215, 0);
                g.drawImage(GameUtil.confirmImage, 2, 215, 0);
                return;
            case 19:
                paintLevelClear(g);
                return;
            // Name entry draws only the sliding panel until slideState reaches 1, then hands
            // painting to the dialog.
            case 43:
                g.setColor(13102075);
                GameUtil.updateSlide(g, 88, 120, 4);
                if (GameUtil.slideState == 1) {
                    dialog.paint(g);
                    return;
                }
                break;
            case 44:
                paintTip(g);
                g.drawImage(GameUtil.backImage, 262, 215, 0);
                g.drawImage(GameUtil.confirmImage, 2, 215, 0);
                break;
            case 119:
                paintEnding(g);
                return;
            case 120:
                switch (phase) {
                    case 1:
                        paintItemShop(g);
                        g.drawImage(GameUtil.backImage, 262, 215, 0);
                        g.drawImage(GameUtil.confirmImage, 2, 215, 0);
                        return;
                    // SMS page: it covers the full 320x240 screen with a panel and lets
                    // SmsPromotion draw its page before any status text.
                    case 2:
                        GameUtil.drawPanel(g, 0, 0, 320, 240, 0);
                        g.setColor(16776960);
                        g.setFont(Font.getDefaultFont());
                        SmsPromotion.paint(g);
                        g.drawImage(GameUtil.backImage, 257, 205, 0);
                        g.setFont(Font.getDefaultFont());
                        if (smsPending) {
                            if (!SmsPromotion.succeeded && !SmsPromotion.failed) {
                                g.setColor(16777215);
                                // frameCount % 10 > 4 holds on 5 of every 10 frames, so the status
                                // text blinks.
                                if (MainCanvas.frameCount % 10L > 4L) {
                                    g.drawString("发送中...", 118, 213, 0);
                                }
                            }
                            if (SmsPromotion.succeeded) {
                                g.setColor(16777215);
                                if (MainCanvas.frameCount % 10L > 4L) {
                                    g.drawString("短信发送成功", 118, 213, 0);
                                }
                                // Reward by row: hearts gain 10, shadow, thunder, speed and time
                                // gain 20, and the gift row (139) gains nothing here.
                                if (!messageSent) {
                                    switch (selectedRow) {
                                        case 29:
                                            heartCount += 10;
                                            break;
                                        case 51:
                                            shadowCount += 20;
                                            break;
                                        case 73:
                                            thunderCount += 20;
                                            break;
                                        case 95:
                                            speedCount += 20;
                                            break;
                                        case 117:
                                            timeCount += 20;
                                            break;
                                        default:
                                            break;
                                    }
                                    GameProgress.getInstance().load();
                                    messageSent = true;
                                    // Every third successful send also adds a gift. For example,
                                    // shareCount 2 becomes 3 and giftsLeft rises by one, while
                                    // shareCount 3 becomes 4 with no gift. The counts are saved
                                    // and then reloaded so the GameProgress instance holds the new
                                    // values.
                                    if ((GameProgress.getInstance().shareCount + 1) % 3 == 0) {
                                        GameProgress.save(heartCount, shadowCount, speedCount, thunderCount, timeCount, GameProgress.getInstance().giftsLeft + 1, GameProgress.getInstance().shareCount + 1);
                                    } else {
                                        GameProgress.save(heartCount, shadowCount, speedCount, thunderCount, timeCount, GameProgress.getInstance().giftsLeft, GameProgress.getInstance().shareCount + 1);
                                    }
                                    GameProgress.getInstance().load();
                                    SmsPromotion.buildMessage(messageText);
                                }
                            }
                            if (SmsPromotion.failed) {
                                g.setColor(16777215);
                                if (MainCanvas.frameCount % 10L > 4L) {
                                    g.drawString("短信发送失败", 118, 213, 0);
                                    // On a visible blink frame of a failed send, paint returns at
                                    // once. Otherwise control reaches the break below, which also
                                    // skips the play image.
                                    return;
                                }
                            }
                            break;
                        }
                        // Reached only while smsPending is false, so the play prompt disappears
                        // once sending has started.
                        g.drawImage(GameUtil.playImage, 10, 205, 0);
                        break;
                    default:
                        break;
                }
                return;
            default:
                break;
        }
    }

    /**
     * The tip appears over the game, and the game is unpaused as soon as its slide finishes, while
     * the tip is still shown.
     */
    private void paintTip(Graphics g) {
        if (GameUtil.updateSlide(g, 60, 60, 5) == 1) {
            GameScreen.paused = false;
        }
        if (GameUtil.slideState == 1) {
            g.setFont(GameUtil.largeFont);
            g.setColor(13102075);
            // The label is rebuilt only when the level changes, so the shared buffer is not
            // reformatted every frame. For example, moving to level 3 leaves the two prefix
            // characters, then appends 3 and the suffix.
            if (GameScreen.currentLevel != lastLevel) {
                lastLevel = GameScreen.currentLevel;
                levelTextBuffer.setLength(2);
                levelText = levelTextBuffer.append(lastLevel).append(levelSuffix).toString();
            }
            g.drawString(levelText, 92 + textOffsetX, 105 + textOffsetY, 0);
            g.setFont(Font.getDefaultFont());
            g.setColor(16776960);
            // The tip is wrapped into a 100 x 75 area at (112, 95) with scroll offset 0, and drawn
            // in the colour just set.
            GameUtil.drawWrappedText(g, tipTexts[GameScreen.currentLevel - 1], 74 + textOffsetX, 127 + textOffsetY, 100, 75, g.getColor(), 0);
            g.setFont(GameUtil.largeFont);
        }
    }

    /**
     * When the slide ends, -1000 switches to the intro state and -1001 to name entry, each through
     * setState. Any other value unpauses the game and goes to returnState.
     */
    private void paintMenu(Graphics g) {
        g.setColor(-4264449);
        if (GameUtil.updateSlide(g, 50, 60, 5) == 1) {
            // -1000 goes to the intro screen, -1001 opens the name entry dialog
            if (pendingAction == -1000) {
                setState((byte) 2);
            } else if (pendingAction == -1001) {
                setState((byte) 43);
            } else {
                GameScreen.paused = false;
                returnState = pendingAction;
            }
        }
        if (GameUtil.slideState == 1) {
            g.setColor(0);
            // The black bar is 94 wide and 18 high at menuSelection, behind the row images at y
            // 71, 96, 121 and 146.
            g.fillRect(GameUtil.targetX - 48, menuSelection, 94, 18);
            g.drawImage(imageR1, 130, 71, 0);
            g.drawImage(imageR3, 130, 96, 0);
            // The image beside the second row shows whether MusicPlayer is playing, and confirming
            // that row toggles it.
            if (MusicPlayer.playing) {
                g.drawImage(imageR5, 170, 96, 0);
            } else {
                g.drawImage(imageR0, 170, 96, 0);
            }
            g.drawImage(imageR2, 130, 121, 0);
            g.drawImage(imageR4, 130, 146, 0);
        }
    }

    private void paintFail(Graphics g) {
        g.setColor(13102075);
        if (GameUtil.updateSlide(g, 50, 60, 5) == 1) {
            GameScreen.paused = false;
            returnState = pendingAction;
        }
        if (GameUtil.slideState == 1) {
            g.setColor(0);
            // Highlight behind the option whose baseline is optionY. Anchor 65 on the labels is
            // HCENTER | BASELINE.
            g.fillRect(GameUtil.targetX - 48, optionY - 15, 94, 18);
            g.setColor(255, 255, 255);
            g.setFont(GameUtil.largeFont);
            g.drawString("重新来过", 160, 118, 65);
            g.drawString("退出游戏", 160, 143, 65);
            g.setColor(255, 0, 0);
            // The title is drawn in red above the two options at y 80.
            g.drawString("游戏失败", 160, 80, 65);
        }
    }

    /**
     * Same layout and option toggling as the fail screen, with a yellow title and a next-level
     * option in place of retry.
     */
    private void paintLevelClear(Graphics g) {
        g.setColor(13102075);
        if (GameUtil.updateSlide(g, 50, 60, 5) == 1) {
            GameScreen.paused = false;
            returnState = pendingAction;
        }
        if (GameUtil.slideState == 1) {
            g.setColor(0);
            g.fillRect(GameUtil.targetX - 48, optionY - 15, 94, 18);
            g.setFont(GameUtil.largeFont);
            g.setColor(255, 255, 255);
            g.drawString("进下一关", 160, 118, 65);
            g.drawString("退出游戏", 160, 143, 65);
            g.setColor(255, 255, 0);
            g.drawString("恭喜过关", 160, 80, 65);
        }
    }

    /**
     * The ending unpauses the game when its slide finishes. The text reveal restarts from the
     * reset done in setState and is laid out again every frame inside a 190 x 160 box at (65, 41).
     */
    private void paintEnding(Graphics g) {
        g.setColor(13102075);
        if (GameUtil.updateSlide(g, 110, 110, 5) == 1) {
            GameScreen.paused = false;
        }
        if (GameUtil.slideState == 1) {
            g.setFont(GameUtil.largeFont);
            g.setColor(267386880);
            g.drawString("恭喜通关", 124, 20, 0);
            GameUtil.textReveal.layout("经过布丁的努力最终战胜了所有的怪物,雪地恢复了往常的宁静。布丁终于保卫了自己的家园.从此布丁过上了安逸的生活...", GameUtil.smallFont, 65, 41, 190, 160);
            GameUtil.textReveal.drawReveal(g, 16776960);
            g.drawImage(clearedImage, 81, 119, 0);
            g.setFont(Font.getDefaultFont());
            // This label sits next to the -7 key, which is the only key the ending state handles.
            g.drawString("主菜单", 222, 200, 0);
        }
    }

    /**
     * Each frame reloads all seven counts from GameProgress and redraws the six rows, their counts
     * and the description of the highlighted row.
     */
    private void paintItemShop(Graphics g) {
        g.setColor(13102075);
        if (GameUtil.updateSlide(g, 100, 120, 5) == 1) {
            GameScreen.paused = false;
        }
        if (GameUtil.slideState == 1) {
            heartCount = GameProgress.getInstance().heartCount;
            shadowCount = GameProgress.getInstance().shadowCount;
            speedCount = GameProgress.getInstance().speedCount;
            thunderCount = GameProgress.getInstance().thunderCount;
            timeCount = GameProgress.getInstance().timeCount;
            giftCount = GameProgress.getInstance().giftsLeft;
            shareCount = GameProgress.getInstance().shareCount;
            g.setFont(GameUtil.largeFont);
            g.setColor(268431360);
            g.setColor(0);
            // The highlight is twice the menu width: 194 wide starting at targetX - 97, 18 high at
            // selectedRow.
            g.fillRect(GameUtil.targetX - 97, selectedRow, 194, 18);
            g.setColor(267386880);
            // Each row label is drawn at x 83 and y equal to its selectedRow value, so the
            // highlight lines up with it. The count is drawn at x 235 using
            // MenuScreen.digitsMedium.
            g.drawString("超级红心    ", 83, 29, 0);
            GameUtil.drawNumber(g, MenuScreen.digitsMedium, 235, 29, heartCount, 12);
            g.setColor(59015);
            g.drawString("幻影护体    ", 83, 51, 0);
            GameUtil.drawNumber(g, MenuScreen.digitsMedium, 235, 51, shadowCount, 12);
            g.setColor(43263);
            g.drawString("轰天雷    ", 83, 73, 0);
            GameUtil.drawNumber(g, MenuScreen.digitsMedium, 235, 73, thunderCount, 12);
            g.setColor(16725159);
            g.drawString("速度之靴    ", 83, 95, 0);
            GameUtil.drawNumber(g, MenuScreen.digitsMedium, 235, 95, speedCount, 12);
            g.setColor(59015);
            g.drawString("时间道具    ", 83, 117, 0);
            GameUtil.drawNumber(g, MenuScreen.digitsMedium, 235, 117, timeCount, 12);
            g.setColor(16776960);
            g.drawString("游戏大礼包    ", 83, 139, 0);
            GameUtil.drawNumber(g, MenuScreen.digitsMedium, 235, 139, giftCount, 12);
            g.setColor(16776960);
            g.drawString("X", 175, 29, 0);
            g.drawString("X", 175, 51, 0);
            g.drawString("X", 175, 73, 0);
            g.drawString("X", 175, 95, 0);
            g.drawString("X", 175, 139, 0);
            g.drawString("X", 175, 117, 0);
            g.setFont(Font.getDefaultFont());
            g.setColor(10526900);
            g.drawRect(boxX, boxY, boxWidth, boxHeight);
            String tipText = null;
            // The description is chosen by the same six row values. Any other selectedRow leaves
            // tipText null.
            switch (selectedRow) {
                case 29:
                    tipText = "使用超级红心道具可以瞬间把血量加满哦,身体是革命的本钱！按左软键或确定键或数字7键使用";
                    break;
                case 51:
                    tipText = "使用幻影护体道具,主角身上散发出幻影之光,道具持续20秒时间，按左软键或确定键或数字9键使用";
                    break;
                case 73:
                    tipText = "使用轰天雷道具可以使当前屏幕的所有怪物都处于晕眩状态,超级厉害,持续时间20秒，按左软键或确定键或数字0键使用";
                    break;
                case 95:
                    tipText = "使用速度之靴道具可以使玩家的速度翻倍哦.这样更利于消灭敌人,持续时间20秒，按左软键或确定键或星花*键使用";
                    break;
                case 117:
                    tipText = "使用此道具您就不用再担心时间不够了哦,增加游戏时间100秒，按左软键或确定键或＃键盘使用";
                    break;
                case 139:
                    tipText = "累计点播服务次数达到3此将会获得游戏大礼包,每种道具都加30个,还能开启所有关卡,超级爽！！按左软键或确定键使用";
                    break;
                default:
                    break;
            }
            int scrollResult;
            // While drawWrappedText returns a non-negative value, the text scrolls one pixel per
            // frame. Past boxHeight it restarts below the box: with height 63, offset 64 becomes
            // -53. A negative result puts the offset back at 0.
            if ((scrollResult = GameUtil.drawWrappedText(g, tipText, boxX + 10, boxY + 5, boxWidth - 10, boxHeight - 10, -1, scrollOffset)) >= 0) {
                ++scrollOffset;
                if (scrollOffset > boxHeight) {
                    scrollOffset = -boxHeight + 10;
                    return;
                }
            } else {
                scrollOffset = 0;
            }
        }
    }

    /**
     * When the intro slide ends, the screen always switches to the pause menu (state 15), whatever
     * pendingAction holds.
     */
    private void paintIntro(Graphics g) {
        g.setColor(13102075);
        if (GameUtil.updateSlide(g, 100, 110, 5) == 1) {
            setState((byte) 15);
        }
        if (GameUtil.slideState == 1) {
            g.setColor(16776960);
            if (introFrames == 3) {
                GameUtil.drawPage(introLines, g, 91, 27, pageHeight, currentPage, 0);
            } else {
                GameUtil.drawPage(introLines, g, 400, 60, pageHeight, currentPage, 0);
            }
            if (introFrames < 3) {
                ++introFrames;
            }
        }
    }

    /**
     * Returns true if the score is at least any of the first five ranking scores, that is, at
     * least the lowest of them. For example, with scores 900, 700, 500, 300 and 100, a score of
     * 150 matches at index 4. The scores array must have at least five entries.
     */
    private static boolean reachedScoreTier(int score) {
        for (int i = 0; i < 5; ++i) {
            if (score >= RankingData.getInstance().scores[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 1 when this screen finishes and the caller should leave it, otherwise -1. Keys are
     * ignored until slideState is 1.
     */
    public final int handleKey(int key) {
        if (GameUtil.slideState == 1) {
            switch (state) {
                // 50, 52, 53, 54 and 56 are the Canvas codes for number keys 2, 4, 5, 6 and 8.
                // Each negative code is handled together with one of them here: -1 with 2, -2 with
                // 8, -3 with 4, -4 with 6, and -5 with 5.
                case 2:
                    switch (key) {
                        case -7:
                            GameUtil.buttonPressed = true;
                            pendingAction = -1000;
                            break;
                        case -4:
                        case 54:
                            // The page index can go one beyond pageCount, up to pageCount + 1.
                            if (currentPage < pageCount + 1) {
                                ++currentPage;
                            }
                            break;
                        case -3:
                        case 52:
                            if (currentPage > 1) {
                                --currentPage;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 11:
                    switch (key) {
                        case -6:
                        case -5:
                        case 53:
                            // optionY holds which option is highlighted: 118 is the first, 143 the
                            // second.
                            switch (optionY) {
                                case 118:
                                    pendingAction = 122;
                                    GameUtil.buttonPressed = true;
                                    // The score held in GameState.score is cleared when retrying.
                                    // Quitting instead checks it against the tiers, and a
                                    // qualifying score opens name entry (state 43).
                                    GameState.score = 0;
                                    break;
                                case 143:
                                    if (reachedScoreTier(GameState.score)) {
                                        setState((byte) 43);
                                        break;
                                    }
                                    GameScreen.paused = false;
                                    // A score below every tier skips name entry and leaves this
                                    // screen at once.
                                    return 1;
                                default:
                                    break;
                            }
                            break;
                        case -2:
                        case -1:
                        case 50:
                        case 56:
                            // Up and down both swap between the two options.
                            if (optionY == 118) {
                                optionY = 143;
                                break;
                            }
                            if (optionY == 143) {
                                optionY = 118;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 15:
                    switch (key) {
                        // The right soft key only sets buttonPressed. pendingAction keeps whatever
                        // it holds (-999 right after setState), and paintMenu copies that into
                        // returnState when the slide ends.
                        case -7:
                            GameUtil.buttonPressed = true;
                            break;
                        case -6:
                        case -5:
                        case 53:
                            switch (menuSelection) {
                                case 71:
                                    GameUtil.buttonPressed = true;
                                    break;
                                // Toggles music on the spot. The screen stays open.
                                case 96:
                                    if (!MusicPlayer.playing) {
                                        MusicPlayer.play(0);
                                        break;
                                    }
                                    MusicPlayer.stop(0);
                                    break;
                                case 121:
                                    GameUtil.buttonPressed = true;
                                    pendingAction = -1000;
                                    break;
                                // A qualifying score goes to name entry after the slide. Otherwise
                                // the selection resets to the top row and the screen ends at once.
                                case 146:
                                    if (reachedScoreTier(GameState.score)) {
                                        GameUtil.buttonPressed = true;
                                        pendingAction = -1001;
                                        break;
                                    }
                                    menuSelection = 71;
                                    GameScreen.paused = false;
                                    return 1;
                                default:
                                    break;
                            }
                            break;
                        // The selection wraps: down from 146 goes to 71, and up from 71 goes to
                        // 146.
                        case -2:
                        case 56:
                            if (menuSelection == 146) {
                                menuSelection = 71;
                                break;
                            }
                            menuSelection += 25;
                            break;
                        case -1:
                        case 50:
                            if (menuSelection == 71) {
                                menuSelection = 146;
                                break;
                            }
                            menuSelection -= 25;
                            break;
                        default:
                            break;
                    }
                    break;
                case 19:
                    switch (key) {
                        case -6:
                        case -5:
                        case 53:
                            switch (optionY) {
                                case 118:
                                    GameUtil.buttonPressed = true;
                                    pendingAction = 80;
                                    break;
                                case 143:
                                    if (reachedScoreTier(GameState.score)) {
                                        setState((byte) 43);
                                        break;
                                    }
                                    GameScreen.paused = false;
                                    return 1;
                                default:
                                    break;
                            }
                            break;
                        case -2:
                        case -1:
                        case 50:
                        case 56:
                            if (optionY == 118) {
                                optionY = 143;
                                break;
                            }
                            if (optionY == 143) {
                                optionY = 118;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 43:
                    // The dialog returning 1 ends name entry, and with it this screen.
                    if (dialog.handleKey(key) == 1) {
                        menuSelection = 71;
                        GameScreen.paused = false;
                        return 1;
                    }
                    break;
                case 44:
                    switch (key) {
                        case -7:
                        case -6:
                        case -5:
                        case 53:
                            // Every confirm or soft key stores -1001. paintTip does not read
                            // pendingAction, so on the tip screen only buttonPressed takes effect.
                            pendingAction = -1001;
                            GameUtil.buttonPressed = true;
                            break;
                        default:
                            break;
                    }
                    break;
                // The ending reacts only to -7. It opens name entry for a qualifying score;
                // otherwise the screen ends.
                case 119:
                    switch (key) {
                        case -7:
                            if (reachedScoreTier(GameState.score)) {
                                setState((byte) 43);
                                break;
                            }
                            GameScreen.paused = false;
                            return 1;
                        default:
                            break;
                    }
                    break;
                case 120:
                    switch (key) {
                        case -7:
                            // In the list the right soft key closes the shop. On the SMS page it
                            // goes back to the list, clearing the send flags and the reward guard
                            // and putting GameUtil.pageIndex back to 1.
                            if (phase == 1) {
                                GameUtil.buttonPressed = true;
                                break;
                            }
                            GameProgress.getInstance().load();
                            phase = 1;
                            smsPending = false;
                            SmsPromotion.succeeded = false;
                            SmsPromotion.failed = false;
                            messageSent = false;
                            GameUtil.pageIndex = 1;
                            break;
                        case -6:
                        case -5:
                        case 53:
                            GameProgress.getInstance().load();
                            // Phase 1 confirm: a row with a positive count spends one item and
                            // calls applyItem with the row value. A row at exactly 0 switches to
                            // the SMS page and resets SmsPromotion.sentCount. The row's message
                            // text is stored either way.
                            if (phase == 1) {
                                switch (selectedRow) {
                                    case 29:
                                        if (heartCount > 0) {
                                            --heartCount;
                                            GameUtil.buttonPressed = true;
                                            GameScreen.player.applyItem(selectedRow);
                                        } else if (heartCount == 0) {
                                            phase = 2;
                                            SmsPromotion.sentCount = 0;
                                        }
                                        messageText = "发送获得10个红心道具";
                                        break;
                                    case 51:
                                        if (shadowCount > 0) {
                                            --shadowCount;
                                            GameUtil.buttonPressed = true;
                                            GameScreen.player.applyItem(selectedRow);
                                        } else if (shadowCount == 0) {
                                            phase = 2;
                                            SmsPromotion.sentCount = 0;
                                        }
                                        messageText = "发送获得20个幻影护体道具";
                                        break;
                                    case 73:
                                        if (thunderCount > 0) {
                                            --thunderCount;
                                            GameUtil.buttonPressed = true;
                                            GameScreen.player.applyItem(selectedRow);
                                        } else if (thunderCount == 0) {
                                            phase = 2;
                                            SmsPromotion.sentCount = 0;
                                        }
                                        messageText = "发送获得20个轰天雷道具";
                                        break;
                                    case 95:
                                        if (speedCount > 0) {
                                            --speedCount;
                                            GameUtil.buttonPressed = true;
                                            GameScreen.player.applyItem(selectedRow);
                                        } else if (speedCount == 0) {
                                            phase = 2;
                                            SmsPromotion.sentCount = 0;
                                        }
                                        messageText = "发送获得20个速度之靴道具";
                                        break;
                                    case 117:
                                        if (timeCount > 0) {
                                            --timeCount;
                                            GameUtil.buttonPressed = true;
                                            GameScreen.player.applyItem(selectedRow);
                                        } else if (timeCount == 0) {
                                            SmsPromotion.sentCount = 0;
                                            phase = 2;
                                        }
                                        messageText = "发送获得20个时间逆转道具";
                                        break;
                                    // The gift row adds 30 to every item, spends one gift and
                                    // unlocks all levels. With no gifts it does nothing and never
                                    // opens the SMS page.
                                    case 139:
                                        if (giftCount > 0) {
                                            heartCount += 30;
                                            shadowCount += 30;
                                            speedCount += 30;
                                            thunderCount += 30;
                                            timeCount += 30;
                                            --giftCount;
                                            LevelStore.getInstance().unlockAll();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Saves after every phase 1 confirm and then reloads, so the next
                                // paintItemShop refresh reads the saved counts.
                                GameProgress.save(heartCount, shadowCount, speedCount, thunderCount, timeCount, giftCount, shareCount);
                                GameProgress.getInstance().load();
                                if (phase == 2) {
                                    SmsPromotion.buildMessage(messageText);
                                }
                                // A phase 1 confirm always stops here. Sending therefore needs a
                                // second confirm once the SMS page is showing.
                                break;
                            }
                            // smsPending keeps a held or repeated confirm from starting a second
                            // send.
                            if (phase == 2 && !smsPending) {
                                smsPending = true;
                                SmsPromotion.startSending();
                            }
                            break;
                        case -4:
                        case 54:
                            // Page keys move GameUtil.pageIndex only on the SMS page. Paging back
                            // stops at 1, and no upper limit is applied here.
                            if (phase != 1) {
                                ++GameUtil.pageIndex;
                            }
                            break;
                        case -3:
                        case 52:
                            if (phase != 1 && GameUtil.pageIndex > 1) {
                                --GameUtil.pageIndex;
                            }
                            break;
                        case -2:
                        case 56:
                            // Row movement works only in the list and wraps between 29 and 139 in
                            // steps of 22.
                            if (phase == 1) {
                                if (selectedRow == 139) {
                                    selectedRow = 29;
                                } else {
                                    selectedRow += 22;
                                }
                            }
                            break;
                        case -1:
                        case 50:
                            if (phase == 1) {
                                if (selectedRow == 29) {
                                    selectedRow = 139;
                                } else {
                                    selectedRow -= 22;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        return -1;
    }

    /**
     * Empties both text vectors, releases the dialog, and drops every image reference before
     * System.gc is called.
     */
    public final void release() {
        if (introLines != null) {
            introLines.removeAllElements();
            introLines = null;
        }
        imageR1 = null;
        imageR2 = null;
        imageR3 = null;
        imageR0 = null;
        imageR5 = null;
        imageR4 = null;
        if (feeText != null) {
            feeText.removeAllElements();
            feeText = null;
        }
        if (dialog != null) {
            dialog.release();
            dialog = null;
        }
        clearedImage = null;
        System.gc();
    }
}

/*
 * Runs a full-screen fishing game on a MIDP Canvas. One thread, started by startGame, loops over
 * handleInput, handleKeyHold, Util.tick, updateFrame and a synchronous repaint every frameDelay
 * milliseconds, and paint dispatches through drawState. The byte field state selects the screen:
 * logo, title, menus, map, shop, loading, play, results and dialogs. Most screen changes go
 * through loader methods that null the previous screen's images, load the next ones and then set
 * state. During play, updateGame advances the boat, camera, fish Vector, score popups, bubbles,
 * prop and diver, which all share instance fields. Progress is kept in a single record of the
 * record store "fishrec", written and read in one fixed field order.
 */
package unnamed;

import com.dobetter.client.DoMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable {
    /**
     * Target length of one frame in milliseconds for the run loop. loadStage also uses it to turn
     * a stage's seconds into a frame count: 120 s * 1000 / 50 gives 2400 frames.
     */
    public static int frameDelay = 50;
    Thread thread;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * These font metrics are computed once, when the class initialises, from Device.font.
     * charWidth measures one fixed wide character, and fontHeight sets the line height of every
     * TextBox built here.
     */
    public static Font font = Device.font;
    public static int fontHeight = font.getHeight();
    public static int charWidth = font.charWidth('\u951f');
    /**
     * Screen code read by handleInput, updateFrame and drawState alike. Screen changes happen by
     * assigning it, usually as the last step of a loader method, so that the images the new screen
     * draws are already in place.
     */
    byte state;
    /**
     * Screen to go back to when a help text box (state 7) is closed with key 10. drawState also
     * checks it: when it is 6, the game is drawn behind the help text.
     */
    byte returnState;
    /**
     * Screen that was active when hideNotify switched to the pause screen (30). Any key on the
     * pause screen restores it.
     */
    byte pausedState;
    int tick;
    int counter;
    Image coverImage;
    Image menuBgImage;
    Image menuImage;
    Image itemBgImage;
    Image itemSelImage;
    Image itemDisabledImage;
    /**
     * Selected row of the seven-row main menu. Up and down wrap it within 0..6, and loadMenuImages
     * resets it to 0.
     */
    int menuIndex;
    Image menuExtraImage;
    Image sysMenuImage;
    /**
     * Selected row of the in-game menu, which wraps within 0..3, or of the map menu, which wraps
     * within 0..4. Both menus share this field, and it is reset to 0 each time one of them opens.
     */
    int sysMenuIndex;
    Image btnOkImage;
    Image btnBackImage;
    Image btnMenuImage;
    Image btnBuyImage;
    Image btnShopImage;
    Image btnMapImage;
    Image onOffImage;
    Image panelImage;
    Image playerChooseImage;
    /**
     * Two character sheets, one per player. Each holds two frames side by side, so
     * drawPlayerChoose uses half the image width as the frame width.
     */
    Image[] playerImages;
    int playerIndex;
    Image shopImage;
    Image goldGetImage;
    Image boughtImage;
    /**
     * Indexed [boat level 0..3][0 or 1]. drawShop draws column 0 normally and flashes column 1 for
     * the selected row. The files are named by both indices, so [3][1] comes from /boatInfo31.png.
     */
    Image[][] boatInfoImages;
    Image boatDetailImage;
    /**
     * Selected shop row. Up and down wrap it within 0..3, and it is compared against boatLevel to
     * decide whether a purchase is allowed.
     */
    int shopIndex;
    /**
     * Gold price of each boat level, indexed by the level being bought. Purchases deduct this
     * amount from gold in the shop handler.
     */
    static final int[] BOAT_PRICES = {100, 200, 300, 400};
    // highest fish type each boat level can catch
    static final int[] BOAT_MAX_FISH = {3, 5, 7, 9};
    /**
     * Top-left position of each stage's map picture in drawMap, indexed by stage 0..9. Only
     * entries up to unlockedStage are drawn.
     */
    static final int[] MAP_X = {29, 146, 31, 147, 148, 152, 104, 7, 10, 65};
    static final int[] MAP_Y = {196, 169, 133, 134, 83, 49, 72, 97, 16, 2};
    /**
     * Point the map pointer marks for each stage. drawMap centres the pointer image horizontally
     * on it and places the pointer's bottom edge on it.
     */
    static final int[] POINTER_X = {55, 169, 123, 181, 196, 187, 134, 47, 54, 147};
    static final int[] POINTER_Y = {235, 226, 168, 151, 126, 87, 100, 120, 68, 51};
    Image mapBgImage;
    Image mapPointerImage;
    Image[] mapImages;
    /**
     * Stage marked on the map and passed to startStage on confirm. loadMapImages sets it to
     * unlockedStage, so the newest unlocked stage is the one started.
     */
    int mapIndex;
    Image barImage;
    Image goldBarImage;
    Image scoreImage;
    Image goalImage;
    Image numFont1;
    Image numFont2;
    Image clockImage;
    Image handUpImage;
    Image fishHandUpImage;
    /**
     * Screen y for each of the five frames of the fish-lifting animation that drawGame plays while
     * the boat is in state 3.
     */
    static int[] handUpY = {95, 80, 60, 70, 80};
    /**
     * World x of the left screen edge. The world is 360 pixels wide and the screen 240, so
     * updateCamera keeps this value within 0..120. cameraY is reset to 0 every update, and only
     * the shake offset moves it.
     */
    int cameraX;
    int cameraY;
    Image bgImage;
    Boat boat;
    Image waterBackImage;
    Image waterFrontImage;
    Image banksideImage;
    Image bucketImage;
    /**
     * Recomputed on every updateBoat call. The deliver key, the bucket frame and the hand hint all
     * read it.
     */
    boolean canDeliver;
    /**
     * Two decorative objects at the bottom of the play field. objX holds their world x, and each
     * object has its own random bubble-emission interval and counter.
     */
    Image[] objImages = new Image[2];
    int[] objX = new int[2];
    int[] objInterval = new int[2];
    int[] objTimer = new int[2];
    /**
     * These static images are loaded by loadStageImages and nulled by releaseStageImages and by
     * reloadStage in mode 0. bubbleImage is also loaded by the constructor, and again on demand in
     * spawnBubbles.
     */
    public static Animation sprayAnimation;
    public static Image starsImage0;
    public static Image starsImage1;
    public static Image bubbleImage;
    public static Image[] propImages;
    public static Image propsFadeImage;
    public static Image fullFlagImage;
    public static Image[] fullHintImages;
    Image beginImage;
    Image timeOverImage;
    /**
     * Fish sprites indexed by fish type. loadStage fills only the types listed in the stage's
     * STAGE_FISH row, and addFish reads this array directly for every type except 10.
     */
    Image[] fishImages = new Image[11];
    public static Image fish91Image;
    public static Image fish92Image;
    public static Image careImage;
    Image stageExtraImage;
    /**
     * Every live swimmer shares this list: ordinary fish, the type 9 items from the treasure timer
     * and sharks (type 10). updateFish removes entries by index while iterating, so each removal
     * is paired with an index decrement.
     */
    Vector fishes = new Vector<>();
    int fishSpawnTimer;
    /**
     * Queue of ScorePopup objects. A popup's value is applied to score, gold or magnets only when
     * the popup finishes, in updateEffects.
     */
    Vector popups = new Vector<>();
    /**
     * Bubbles are stored with world coordinates and drawn relative to the camera. Dead ones are
     * dropped in updateBubbles.
     */
    Vector bubbles = new Vector<>();
    /**
     * Number of frames between prop spawns. loadStage sets it to totalTime divided by four times
     * the length of the stage's prop sequence.
     */
    int propInterval;
    int propTimer;
    /**
     * At most one prop exists at a time. updateSpecialItem spawns the next prop only after this
     * field is back to null.
     */
    Prop currentProp;
    /**
     * Vertical bob of the front water layer, in pixels. It is indexed by (Util.frame >> 1) % 8, so
     * each value holds for two frames.
     */
    static final int[] WAVE_OFFSETS = {2, 1, 0, -1, -1, 0, 1, 2};
    boolean fishStunned;
    int stunTimer;
    /**
     * shakeCount and shakeAmplitude are set by startShake. shakeX and shakeY are the signed
     * offsets that drawGame computes for the current frame.
     */
    int shakeCount;
    int shakeAmplitude;
    int shakeX;
    int shakeY;
    /**
     * Background set (0..3) for each stage 0..11. Its digit is appended to the bg, waterBack and
     * waterFront resource names, so stage 3 loads /bg1.png.
     */
    static final int[] STAGE_BACKGROUNDS = {0, 2, 3, 1, 0, 1, 2, 3, 2, 3, 0, 0};
    /**
     * Stage length in seconds, per stage 0..11. loadStage multiplies by 1000 and divides by
     * frameDelay to get frames, so 90 s gives 1800 frames for stage 10.
     */
    static final int[] STAGE_TIMES = {120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 90, 120};
    /**
     * Score needed to pass each stage. For stage 11, loadStage adds 50 per survival round already
     * played, and checkSurvivalRound adds 50 more when a round is cleared mid-stage.
     */
    static final int[] STAGE_GOALS = {200, 250, 300, 350, 400, 450, 550, 600, 650, 700, 400, 500};
    /**
     * Pool of fish types for each stage. A spawn picks one entry of the row, so repeated types are
     * more likely: row 0 holds type 0 twice and type 9 once, so 0 comes up twice as often as 9.
     * Every row ends with type 9.
     */
    static final byte[][] STAGE_FISH = {{0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 9}, {5, 1, 2, 3, 0, 5, 1, 2, 3, 4, 9},
            {5, 6, 2, 3, 1, 0, 1, 2, 3, 4, 9}, {0, 4, 7, 3, 4, 1, 6, 7, 3, 4, 9}, {5, 4, 3, 4, 0, 1, 6, 7, 8, 4, 9},
            {5, 3, 4, 8, 2, 5, 6, 7, 8, 0, 9}, {4, 5, 7, 8, 2, 3, 6, 7, 8, 0, 9}, {2, 5, 7, 8, 2, 1, 6, 4, 8, 0, 9},
            {2, 3, 7, 8, 4, 5, 6, 7, 8, 4, 9}, {5, 6, 7, 8, 4, 5, 6, 7, 8, 4, 9}, {1, 1, 2, 3, 4, 5, 6, 7, 8, 2, 9},
            {5, 6, 7, 8, 4, 5, 6, 7, 8, 4, 9}};
    /**
     * Frames between ordinary fish spawns for each stage, when rush mode is off and no shark is
     * near.
     */
    static final byte[] SPAWN_INTERVALS = {25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 20, 25};
    /**
     * Frames between shark spawns. The ordinary check needs sharkTimer to exceed the value. In
     * stage 10 before tutorial step 2, tutorialSharkTimer must equal it exactly, so that path
     * spawns at most one shark per reset of the timer.
     */
    static final short[] SHARK_INTERVALS = {250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 200, 350};
    /**
     * Frames between type 9 spawns for each stage. This timer runs even while a shark is near.
     */
    static final short[] TREASURE_INTERVALS = {300, 300, 300, 300, 300, 300, 300, 300, 300, 300, 300, 300};
    /**
     * Highest stage playable on the map, 0..9. showStageResult raises it by one after the newest
     * stage is cleared and caps it at 9.
     */
    int unlockedStage;
    /**
     * Current stage: 0..9 are map stages, 10 runs the tutorial logic (updateTutorial, tip images)
     * and 11 runs survival rounds. All per-stage tables have 12 entries, so any of these values
     * indexes them.
     */
    int stage;
    int playerType;
    /**
     * Boat level 0..3, used as an index into BOAT_MAX_FISH and BOAT_PRICES. Stage 11 replaces it
     * with bestBoatLevel while loading.
     */
    int boatLevel;
    /**
     * The player's own boat level, kept aside while stage 11 plays at bestBoatLevel. A normal
     * stage load restores it, and -1 means nothing is stored.
     */
    int savedBoatLevel = -1;
    int score;
    int goal;
    int gold;
    /**
     * Both are frame counts, not seconds. timeLeft falls by one each updateGame, and drawHud turns
     * the ratio timeLeft / totalTime into the clock arc.
     */
    int totalTime;
    int timeLeft;
    boolean soundOn;
    SoundPlayer soundPlayer;
    String musicPath;
    /**
     * Shared text area for help, confirm dialogs, stage results, story and the promo page.
     * Whichever state is active decides how it is scrolled and drawn, and it is set to null when
     * that screen closes.
     */
    TextBox textBox;
    /**
     * While non-null, updateFrame only scrolls this box and handleInput only accepts the dismiss
     * keys, so the whole game freezes behind the message.
     */
    TextBox messageBox;
    /**
     * Scrolling one-line notice drawn above the OK button. updateFrame clears it once it reports
     * finished, and showMarquee will not replace one that is still running.
     */
    Marquee marquee;
    /**
     * Guard that makes loadStageImages a no-op on repeated calls. releaseStageImages and
     * reloadStage in mode 0 clear it.
     */
    boolean stageImagesLoaded;
    /**
     * When set, the run loop sleeps 1 ms instead of the computed frame delay, so frames run as
     * fast as the device allows.
     */
    boolean fastMode;
    public static int keyHoldTime;
    Image sharkImage;
    int sharkTimer;
    int treasureTimer;
    /**
     * Present only when a diver level is 0 or higher at stage load. While its state is 1, the
     * arrow keys steer it instead of the boat and the camera follows it.
     */
    Diver diver;
    /**
     * Highest fish type the diver can collect, indexed by diverLevel 0..2.
     */
    static final int[] DIVER_MAX_FISH = {3, 6, 9};
    static final int[] DIVER_PRICES = {400, 800, 1200};
    Image[][] diverInfoImages;
    Image[] toolImages;
    Image btnEmployImage;
    /**
     * -1 means no diver. Values 0..2 index DIVER_MAX_FISH and are passed to the Diver constructor.
     */
    byte diverLevel = -1;
    boolean recordFlag;
    boolean sharkStunned;
    int sharkStunTimer;
    boolean settingFlag = true;
    /**
     * Progress through the stage 10 script. updateTutorial moves it from 0 to 2 by elapsed time,
     * and the magnet key in step 2 moves it to 3. Steps 2 (while a shark is near), 4 and 6 freeze
     * updateGame.
     */
    byte tutorialStep;
    /**
     * Set while a shark is within the watch window computed in updateFish. It suppresses ordinary
     * and rush spawns, and using a magnet clears it.
     */
    boolean sharkNear;
    int tutorialSharkTimer;
    /**
     * Counts the frames the tutorial shark alert has lasted. updateFish clears the alert at 90
     * frames, and at once outside tutorial steps 1 and 2.
     */
    int sharkAlertTimer;
    boolean sharkAlert;
    /**
     * Rush mode spawns a fish every 8 frames in a narrow depth band. It ends once rushTimer
     * exceeds 50 frames.
     */
    boolean rushMode;
    int rushTimer;
    Image fingerImage;
    Image[] tipImages;
    Image maleImage;
    Image femaleImage;
    boolean delivered;
    boolean survivalUnlocked;
    /**
     * Highest boat and diver levels ever saved. Survival mode plays with these instead of the
     * current levels.
     */
    int bestBoatLevel;
    byte bestDiverLevel = -1;
    /**
     * Diver level loaded from the record and restored for normal stages, kept apart from
     * diverLevel, which stage 11 overrides.
     */
    byte savedDiverLevel = -1;
    /**
     * True when the ending screen should unlock survival. loadRecord and showEnding set it from
     * the inverse of survivalUnlocked, and key 10 on the ending screen clears it.
     */
    boolean survivalJustUnlocked;
    boolean survivalMaxed;
    /**
     * Sequence of prop types offered during each stage, handed out in order by propIndex. Row
     * length also sets propInterval: stage 0 has 6 props, so 2400 / (6 * 4) = 100 frames.
     */
    static final byte[][] STAGE_PROPS = {{3, 6, 5, 0, 4, 4}, {3, 5, 4, 6, 3, 0, 2, 2}, {6, 6, 6, 6, 6, 6, 6},
            {5, 3, 6, 5, 0, 3, 4}, {4, 4, 6, 5, 0, 3, 4}, {4, 4, 6, 5, 0, 3, 4}, {4, 4, 2, 6, 5, 0, 5, 3, 2},
            {4, 3, 3, 6, 5, 0, 5, 3, 3}, {4, 4, 2, 6, 5, 0, 3, 4, 0, 2, 3, 5}, {4, 4, 2, 6, 5, 0, 3, 4, 2, 3, 5},
            {4, 4, 2, 5, 3, 4, 2, 3, 5}, {3, 2, 3, 0, 3, 6, 3, 2}};
    int propIndex;
    /**
     * Current survival round, starting at 1. The main menu resets it before starting stage 11, and
     * loadStage adds 50 to the goal for every earlier round.
     */
    int survivalRound = 1;
    Image stageLabelImage;
    Image magnetImage;
    Image magnetTipImage;
    /**
     * Frames of magnet animation already drawn. drawGame draws and counts up only while it is
     * below 30, so the start value of 30 means nothing is drawn until a magnet resets it to 0.
     */
    int magnetTimer = 30;
    /**
     * Screen positions where the magnet removed something. All of them share blastFrame and are
     * cleared together after six painted frames.
     */
    Vector blasts = new Vector<>();
    Image bubble2Image;
    int blastFrame;
    boolean roundCleared;
    Image fishBonesImage;
    /**
     * Bones objects left when a shark eats a fish. Each keeps the eaten fish's position and
     * direction and lives for 50 updates.
     */
    Vector bones = new Vector<>();
    Image controlTipImage;
    boolean introFlag;
    boolean stageFailed;
    Image btnIntoImage;
    Image sysMenuShopImage;
    boolean deliverHint;
    /**
     * Images and texts for the promo page, indexed by promoIndex. There is one entry, and
     * promoImages is filled lazily by drawState.
     */
    Image[] promoImages = new Image[1];
    byte promoIndex;
    static final String[] PROMO_TITLES = {"--\u96f7\u75352012--"};
    static final String[] PROMO_TEXTS = {"\u672a\u6765\u7a7a\u95f4\u6218\u4e89\uff0c\u4f60\u5c06\u6210\u4e3a\u94f6\u6cb3\u7cfb\u8054\u5408\u8230\u961f\u4e2d\u7684\u4e00\u5458\uff01\u91cd\u73b0\u7ecf\u5178\u96f7\u7535\u6218\u673a\uff0c\u9a7e\u9a6d\u8d85\u7ea7\u673a\u5668\u4eba\uff0c\u611f\u53d7\u771f\u5b9e\u7684\u7206\u70b8\u6548\u679c\uff0c\u7075\u5de7\u7684\u64cd\u63a7\u611f\u89c9\uff0c\u8d85\u723d\u7684\u7a7a\u4e2d\u683c\u6597\u3002"};
    /**
     * Application property names looked up by promoIndex. The property value is the address passed
     * to DoMidlet.openUrl.
     */
    static final String[] PROMO_URL_KEYS = {"Tj1Url", "Tj2Url", "Tj3Url"};
    int storyIndex;
    Image storyImage;
    Image loadingFishImage;
    /**
     * Step counter shared by the three loaders (states 22, 31 and 35). Each loader returns the
     * next value, and drawLoading uses the same number as the filled width of the progress bar in
     * pixels.
     */
    int loadProgress;
    /**
     * Where unloadStage goes when it finishes: 1 opens the shop, 2 opens the main menu and
     * restarts the menu music.
     */
    int exitTarget;
    /**
     * Running total across stages. addToTotalScore adds score, 50 per bonusCount and comboScore.
     */
    int totalScore;
    int bonusCount;
    int comboScore;
    /**
     * Request for one magnet sweep. updateFish acts on it during its next call and clears it at
     * the end of that call, so the sweep happens exactly once.
     */
    boolean magnetActive;
    /**
     * Magnets the player can use. stage 11 loads them from survivalMagnets, and saveRecord writes
     * them back to the survival or normal slot according to the stage.
     */
    int magnets;
    int savedMagnets;
    int survivalMagnets;
    int savedGold;
    int survivalGold;
    /**
     * Selects what reloadStage frees at step 40: 0 releases stage art, any other value releases
     * shop art and reloads stage art at step 100.
     */
    byte reloadMode;
    /**
     * While true, keyPressed drops key presses before Device sees them. reloadStage clears it when
     * it returns to play.
     */
    boolean inputLocked;
    Image logoImage51 = null;
    Image logoImage52 = null;
    Image gameLogoImage;
    Image soundAskImage;
    Image logoBgImage = null;
    Image[] logoImages;
    public static int logoFrameDelay = 40;
    /**
     * x of the three logo columns, relative to the left edge of the 176-pixel logo background.
     */
    int[] logoColumns = {35, 88, 140};
    /**
     * Vertical offsets used in the logoFrames table. Several frames in sequence step through them
     * to make a column bounce.
     */
    int[] logoOffsetsA = {16, 14, 5, 1, -3, -2, 2};
    int[] logoOffsetsB = {16, 12, 2, -8, -12};
    int[] logoOffsetsC = {18, 15, -2, 0};
    int logoHeight = 72;
    // per frame: image/offset pairs for three columns, then the frame delay
    int[][] logoFrames = {{2, logoOffsetsA[6], 0, logoOffsetsA[6], 1, logoOffsetsA[6], 500},
            {2, logoOffsetsA[2], 0, logoOffsetsA[2], 1, logoOffsetsA[2], logoFrameDelay},
            {2, logoOffsetsA[1], 0, logoOffsetsA[1], 1, logoOffsetsA[1], logoFrameDelay},
            {2, logoOffsetsA[0], 0, logoOffsetsA[0], 1, logoOffsetsA[0], logoFrameDelay, 2},
            {-1, logoOffsetsC[0], -1, logoOffsetsC[0], -1, logoOffsetsC[0], logoFrameDelay},
            {-1, logoOffsetsC[0], 5, logoOffsetsC[0], -1, logoOffsetsC[0], logoFrameDelay},
            {-1, logoOffsetsC[0], 5, logoOffsetsC[1], -1, logoOffsetsC[0], logoFrameDelay},
            {-1, logoOffsetsC[0], 5, logoOffsetsC[2], -1, logoOffsetsC[0], logoFrameDelay},
            {-1, logoOffsetsC[0], 5, logoOffsetsC[3], -1, logoOffsetsC[0], logoFrameDelay},
            {-1, logoOffsetsC[0], 5, logoOffsetsC[0], -1, logoOffsetsC[0], logoFrameDelay},
            {-1, logoOffsetsC[0], 5, logoOffsetsC[1], 5, logoOffsetsC[0], logoFrameDelay, 1},
            {-1, logoOffsetsC[0], 5, logoOffsetsC[2], 5, logoOffsetsC[1], logoFrameDelay},
            {5, logoOffsetsC[0], 5, logoOffsetsC[3], 5, logoOffsetsC[2], logoFrameDelay},
            {5, logoOffsetsC[1], 5, logoOffsetsC[0], 5, logoOffsetsC[3], logoFrameDelay},
            {5, logoOffsetsC[2], 5, logoOffsetsC[1], 5, logoOffsetsC[0], logoFrameDelay},
            {5, logoOffsetsC[3], 5, logoOffsetsC[2], 5, logoOffsetsC[1], logoFrameDelay},
            {5, logoOffsetsC[0], 5, logoOffsetsC[3], 5, logoOffsetsC[2], logoFrameDelay},
            {5, logoOffsetsC[1], 5, logoOffsetsC[0], 5, logoOffsetsC[3], logoFrameDelay},
            {5, logoOffsetsC[2], 2, logoOffsetsA[0], 5, logoOffsetsC[0], logoFrameDelay},
            {5, logoOffsetsC[3], 2, logoOffsetsA[1], 5, logoOffsetsC[1], logoFrameDelay},
            {5, logoOffsetsC[0], 2, logoOffsetsA[2], 5, logoOffsetsC[2], logoFrameDelay},
            {5, logoOffsetsC[1], 2, logoOffsetsA[3], 5, logoOffsetsC[3], logoFrameDelay},
            {5, logoOffsetsC[2], 2, logoOffsetsA[4], 5, logoOffsetsC[0], logoFrameDelay},
            {5, logoOffsetsC[3], 2, logoOffsetsA[5], 5, logoOffsetsC[1], logoFrameDelay},
            {3, logoOffsetsA[0], 2, logoOffsetsA[6], 5, logoOffsetsC[2], logoFrameDelay},
            {3, logoOffsetsA[1], 2, logoOffsetsA[6], 5, logoOffsetsC[3], logoFrameDelay},
            {3, logoOffsetsA[2], 2, logoOffsetsA[6], 5, logoOffsetsC[0], logoFrameDelay},
            {3, logoOffsetsA[3], 2, logoOffsetsA[6], 5, logoOffsetsC[1], logoFrameDelay},
            {3, logoOffsetsA[4], 2, logoOffsetsA[6], 5, logoOffsetsC[2], logoFrameDelay},
            {3, logoOffsetsA[5], 2, logoOffsetsA[6], 5, logoOffsetsC[3], logoFrameDelay},
            {4, logoOffsetsA[0], 2, logoOffsetsA[6], 3, logoOffsetsA[6], logoFrameDelay},
            {4, logoOffsetsA[1], 2, logoOffsetsA[6], 3, logoOffsetsA[6], logoFrameDelay},
            {4, logoOffsetsA[2], 2, logoOffsetsA[6], 3, logoOffsetsA[6], logoFrameDelay},
            {4, logoOffsetsA[6], 2, logoOffsetsA[6], 3, logoOffsetsA[6], 1000}};
    /**
     * Logo sequence position: 0 loads the logo images, 1 and 2 each show the game logo for two
     * seconds, 3 waits for the sound choice, and 4 plays the logoFrames animation.
     */
    int introStep = 0;
    public static int logoFrame = 0;

    public GameCanvas() {
        // The screen size is fixed at 240 x 320 and not read from the device. Every layout
        // constant in this class assumes that size.
        this.setFullScreenMode(true);
        screenWidth = 240;
        screenHeight = 320;
        Device.setScreen(0, 0, screenWidth, screenHeight);
        // The record is loaded before the first frame, so that the main menu can show whether
        // survival is unlocked and the saved flags are in place.
        this.loadRecord();
        this.counter = 0;
        // State 1 starts the logo sequence in updateFrame. bubbleImage is loaded here because the
        // menu screens spawn bubbles before any stage images exist.
        this.state = 1;
        bubbleImage = Util.loadImage("/bubble.png");
    }

    public boolean loadRecord() {
        boolean found = false;
        RecordStore store = null;
        ByteArrayInputStream byteStream = null;
        DataInputStream dataStream = null;

        try {
            // Passing true creates the store if it does not exist, so a first run gets an empty
            // store and the method returns false instead of throwing.
            store = RecordStore.openRecordStore("fishrec", true);
            if (store.getNumRecords() > 0) {
                // found is set before any field is read, so a record that fails to parse part way
                // through still returns true, keeping the fields read so far and passing the
                // exception to Util.handleError.
                found = true;
                // The record is always id 1, and the fields must be read in exactly the order
                // saveRecord writes them: five ints, a byte, three booleans, three ints, an int
                // and a byte. Adding a field means changing both methods.
                byte[] record = store.getRecord(1);
                byteStream = new ByteArrayInputStream(record);
                dataStream = new DataInputStream(byteStream);
                this.playerType = dataStream.readInt();
                this.boatLevel = dataStream.readInt();
                this.unlockedStage = dataStream.readInt();
                this.savedGold = dataStream.readInt();
                this.survivalGold = dataStream.readInt();
                this.savedDiverLevel = dataStream.readByte();
                this.recordFlag = dataStream.readBoolean();
                this.settingFlag = dataStream.readBoolean();
                this.survivalUnlocked = dataStream.readBoolean();
                this.survivalRound = dataStream.readInt();
                this.savedMagnets = dataStream.readInt();
                this.survivalMagnets = dataStream.readInt();
                this.bestBoatLevel = dataStream.readInt();
                this.bestDiverLevel = dataStream.readByte();
                // Survival counts as just unlocked whenever the saved flag is false, so the ending
                // screen knows to unlock it.
                this.survivalJustUnlocked = !this.survivalUnlocked;
            }
        } catch (Exception e1) {
            Util.handleError(e1);
        } finally {
            // Each close sits in its own try, so a failing close on the data stream still lets the
            // byte stream and the record store be closed.
            try {
                if (dataStream != null) {
                    dataStream.close();
                }
            } catch (Exception e2) {
                Util.handleError(e2);
            }

            try {
                if (byteStream != null) {
                    byteStream.close();
                }
            } catch (Exception e2) {
                Util.handleError(e2);
            }

            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e2) {
                Util.handleError(e2);
            }

        }

        return found;
    }

    public void saveRecord() {
        RecordStore store = null;
        ByteArrayOutputStream byteStream = null;
        DataOutputStream dataStream = null;

        try {
            store = RecordStore.openRecordStore("fishrec", true);
            byteStream = new ByteArrayOutputStream();
            dataStream = new DataOutputStream(byteStream);
            dataStream.writeInt(this.playerType);
            dataStream.writeInt(this.boatLevel);
            dataStream.writeInt(this.unlockedStage);
            // Before writing, the current gold is copied into the slot for the active mode: stage
            // 11 keeps its own gold apart from the story stages, so each mode resumes with its own
            // balance.
            if (this.stage == 11) {
                this.survivalGold = this.gold;
            } else {
                this.savedGold = this.gold;
            }

            dataStream.writeInt(this.savedGold);
            dataStream.writeInt(this.survivalGold);
            dataStream.writeByte(this.savedDiverLevel);
            dataStream.writeBoolean(this.recordFlag);
            dataStream.writeBoolean(this.settingFlag);
            dataStream.writeBoolean(this.survivalUnlocked);
            dataStream.writeInt(this.survivalRound);
            // Magnets follow the same rule as gold: the survival slot while stage 11 is active,
            // the normal slot otherwise.
            if (this.stage == 11) {
                this.survivalMagnets = this.magnets;
            } else {
                this.savedMagnets = this.magnets;
            }

            dataStream.writeInt(this.savedMagnets);
            dataStream.writeInt(this.survivalMagnets);
            // The best levels only ever rise. diverLevel is a byte and -1 means none, so hiring a
            // level 0 diver raises bestDiverLevel from -1 to 0.
            if (this.boatLevel > this.bestBoatLevel) {
                this.bestBoatLevel = this.boatLevel;
            }

            if (this.diverLevel > this.bestDiverLevel) {
                this.bestDiverLevel = this.diverLevel;
            }

            dataStream.writeInt(this.bestBoatLevel);
            dataStream.writeByte(this.bestDiverLevel);
            dataStream.flush();
            byteStream.flush();
            byte[] data = byteStream.toByteArray();
            // The first save adds record 1, and later saves overwrite it in place, so the store
            // always holds a single record.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception e1) {
            Util.handleError(e1);
        } finally {
            try {
                if (dataStream != null) {
                    dataStream.close();
                }
            } catch (Exception e2) {
                Util.handleError(e2);
            }

            try {
                if (byteStream != null) {
                    byteStream.close();
                }
            } catch (Exception e2) {
                Util.handleError(e2);
            }

            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e2) {
                Util.handleError(e2);
            }

        }

    }

    public void loadTitleImages() {
        // Keys are cleared so that the press which ended the previous screen is not also taken as
        // the "any key" that leaves the title screen.
        Device.clearKeys();
        this.marquee = null;
        // The cover image is kept if it is already loaded, because the main menu can be entered
        // again from the map without leaving the menu screens.
        if (this.coverImage == null) {
            this.coverImage = Util.loadImage("/cover.png");
        }

        this.numFont1 = Util.loadImage("/numFont1.png");
        this.numFont2 = Util.loadImage("/numFont2.png");
        this.btnOkImage = Util.loadImage("/btnOk.png");
        this.btnBackImage = Util.loadImage("/btnBack.png");
        this.btnMenuImage = Util.loadImage("/btnMenu.png");
        this.btnBuyImage = Util.loadImage("/btnBuy.png");
        this.btnShopImage = Util.loadImage("/btnShop.png");
        this.btnMapImage = Util.loadImage("/btnMap.png");
        this.btnIntoImage = Util.loadImage("/btnInto.png");
        this.onOffImage = Util.loadImage("/onoff.png");
        this.panelImage = Util.loadImage("/mRect.png");
        this.btnEmployImage = Util.loadImage("/btnEmploy.png");
        // playMusic stores the path even when sound is off, so turning sound on later through
        // setSound can start the title music with resumeMusic.
        playMusic("/m0.mid", true);
        // State 2 is the title screen. Any key there goes to loadMenuImages.
        this.state = 2;
    }

    public void loadMenuImages() {
        // Each menu image is loaded only when missing, so returning to the menu from the title or
        // a dialog does not reload anything.
        if (this.menuBgImage == null) {
            this.menuBgImage = Util.loadImage("/menubg.png");
        }

        if (this.coverImage == null) {
            this.coverImage = Util.loadImage("/cover.png");
        }

        if (this.menuImage == null) {
            this.menuImage = Util.loadImage("/menu.png");
        }

        if (this.itemBgImage == null) {
            this.itemBgImage = Util.loadImage("/itembg0.png");
        }

        if (this.itemSelImage == null) {
            this.itemSelImage = Util.loadImage("/itembg1.png");
        }

        if (this.itemDisabledImage == null) {
            this.itemDisabledImage = Util.loadImage("/itembg2.png");
        }

        this.menuIndex = 0;
        this.state = 3;
    }

    public void loadPlayerImages() {
        this.tipImages = null;
        // A new game starts with one magnet and no gold, and the saved normal slots are reset too,
        // so the next saveRecord writes these starting values.
        this.magnets = 1;
        this.gold = 0;
        this.savedGold = 0;
        this.savedMagnets = 1;
        if (this.menuBgImage == null) {
            this.menuBgImage = Util.loadImage("/menubg.png");
        }

        this.playerChooseImage = Util.loadImage("/playerChoose.png");
        this.playerImages = new Image[2];

        for (int i = 0; i < 2; ++i) {
            this.playerImages[i] = Util.loadImage("/player" + i + ".png");
        }

        this.maleImage = Util.loadImage("/nansheng.png");
        this.femaleImage = Util.loadImage("/nvsheng.png");
        this.playerIndex = 0;
        // State 11 is the player choice screen. Confirming there sets playerType, resets
        // unlockedStage and saves.
        this.state = 11;
    }

    public void loadMapImages() {
        // Menu, player and shop images are dropped before the map is loaded, so that only one
        // screen's art is in memory at a time.
        this.coverImage = null;
        this.menuImage = null;
        this.bgImage = null;
        this.menuBgImage = null;
        this.playerChooseImage = null;
        if (this.playerImages != null) {
            for (int i = 0; i < 2; ++i) {
                this.playerImages[i] = null;
            }

            this.playerImages = null;
        }

        this.shopImage = null;
        this.goldGetImage = null;
        this.boughtImage = null;
        if (this.boatInfoImages != null) {
            for (int i = 0; i < this.boatInfoImages.length; ++i) {
                for (int k = 0; k < this.boatInfoImages[i].length; ++k) {
                    this.boatInfoImages[i][k] = null;
                }
            }

            this.boatInfoImages = null;
        }

        this.boatDetailImage = null;
        this.mapBgImage = Util.loadImage("/mapBg.png");
        this.mapPointerImage = Util.loadImage("/mapPointer.png");
        // All ten map pictures are loaded whatever unlockedStage is, but drawMap draws only those
        // up to unlockedStage.
        this.mapImages = new Image[10];

        for (int i = 0; i < 10; ++i) {
            this.mapImages[i] = Util.loadImage("/map" + i + ".png");
        }

        // The map opens on the newest unlocked stage, and the map handler starts whatever mapIndex
        // holds.
        this.mapIndex = this.unlockedStage;
        this.state = 10;
    }

    public void loadShopImages() {
        // Map images are freed first. barImage is kept if already loaded, because the in-game HUD
        // draws it as well.
        this.mapBgImage = null;
        this.mapPointerImage = null;
        if (this.mapImages != null) {
            for (int i = 0; i < 10; ++i) {
                this.mapImages[i] = null;
            }

            this.mapImages = null;
        }

        if (this.barImage == null) {
            this.barImage = Util.loadImage("/bar.png");
        }

        this.shopImage = Util.loadImage("/shop.png");
        this.goldGetImage = Util.loadImage("/goldGet.png");
        this.boughtImage = Util.loadImage("/bought.png");
        this.boatInfoImages = new Image[4][2];

        for (int i = 0; i < this.boatInfoImages.length; ++i) {
            for (int k = 0; k < this.boatInfoImages[i].length; ++k) {
                // The file name is the two indices joined: row 2, column 1 loads /boatInfo21.png.
                this.boatInfoImages[i][k] = Util.loadImage("/boatInfo" + i + k + ".png");
            }
        }

        // The detail panel starts on boat 0's description. The shop handler reloads it after every
        // key press to match shopIndex.
        this.boatDetailImage = Util.loadImage("/boatInfo02.png");
        this.shopIndex = 0;
        this.state = 9;
    }

    public void run() {
        // DoMidlet.instance.running is the only exit condition, and exitGame clears it. The loop
        // body does work only while this canvas is shown.
        while (DoMidlet.instance.running) {
            if (this.isShown()) {
                long startTime = System.currentTimeMillis();
                long delay;
                try {
                    // The order is fixed: input first, then key release handling, then Util.tick,
                    // then the state update, then a paint. serviceRepaints makes the paint finish
                    // before the frame delay is computed.
                    this.handleInput();
                    this.handleKeyHold();
                    Util.tick();
                    this.updateFrame();
                    this.repaint();
                    this.serviceRepaints();
                } catch (Throwable e1) {
                    e1.printStackTrace();
                } finally {
                    // The sleep fills the rest of the frame, but never drops below 5 ms: a frame
                    // that took 30 ms sleeps 20 ms, and one that took 60 ms still sleeps 5 ms.
                    delay = frameDelay - (System.currentTimeMillis() - startTime);
                    if (delay < 5L) {
                        delay = 5L;
                    }

                    try {
                        if (this.fastMode) {
                            Thread.sleep(1L);
                        } else {
                            Thread.sleep(delay);
                        }
                    } catch (Exception e2) {
                    }

                }
            }
        }

        // Reached only after running turns false, so quitting always happens on the game thread
        // after its last frame.
        DoMidlet.instance.quit();
    }

    public void startGame() {
        // Only the first call creates a thread, so calling it again, for example when the canvas
        // is shown again, does not start a second loop.
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }

    }

    /**
     * Music is stopped first. The run loop then ends at the top of its next iteration and calls
     * DoMidlet.instance.quit.
     */
    public void exitGame() {
        stopMusic();
        DoMidlet.instance.running = false;
    }

    public void loadStageImages() {
        // The guard keeps images shared by every stage loaded across consecutive stages.
        // releaseStageImages clears the flag and frees them.
        if (!this.stageImagesLoaded) {
            this.barImage = Util.loadImage("/bar.png");
            sprayAnimation = Animation.load("/spray.an", new String[]{"/spray.png"});
            starsImage0 = Util.loadImage("/stars0.png");
            starsImage1 = Util.loadImage("/stars1.png");
            bubbleImage = Util.loadImage("/bubble.png");
            this.bubble2Image = Util.loadImage("/bubble2.png");
            this.sysMenuImage = Util.loadImage("/sysMenu.png");
            this.goldBarImage = Util.loadImage("/goldBar.png");
            this.scoreImage = Util.loadImage("/score.png");
            this.goalImage = Util.loadImage("/goal.png");
            this.clockImage = Util.loadImage("/clock.png");
            this.banksideImage = Util.loadImage("/bankside.png");
            this.bucketImage = Util.loadImage("/bucket.png");
            this.handUpImage = Util.loadImage("/handup.png");
            this.fishHandUpImage = Util.loadImage("/fishHandup.png");
            propImages = new Image[7];

            for (int i = 0; i < 7; ++i) {
                propImages[i] = Util.loadImage("/props" + i + ".png");
            }

            propsFadeImage = Util.loadImage("/propsFade.png");
            fullFlagImage = Util.loadImage("/fullFlag.png");
            fullHintImages = new Image[2];

            for (int i = 0; i < fullHintImages.length; ++i) {
                fullHintImages[i] = Util.loadImage("/fullHint" + i + ".png");
            }

            this.objImages[0] = Util.loadImage("/obj0.png");
            this.objImages[1] = Util.loadImage("/obj1.png");
            // Object 0 sits at world x 30, and object 1 is right-aligned to world x 330, so with a
            // 50-pixel-wide image it starts at 280.
            this.objX[0] = 30;
            this.objX[1] = 330 - this.objImages[1].getWidth();
            careImage = Util.loadImage("/care.png");
            fish91Image = Util.loadImage("/fish91.png");
            fish92Image = Util.loadImage("/fish92.png");
            this.fingerImage = Util.loadImage("/finger.png");
            this.fishBonesImage = Util.loadImage("/fishbones.png");
            this.controlTipImage = Util.loadImage("/controlTip.png");
        }

        this.stageImagesLoaded = true;
    }

    public void releaseStageImages() {
        // Besides the images this also empties the fish list and releases the boat and diver, so
        // nothing may update or draw a stage after this call until loadStage runs again.
        this.fishes.removeAllElements();
        sprayAnimation = null;
        starsImage0 = null;
        starsImage1 = null;
        bubbleImage = null;
        this.sysMenuImage = null;
        this.goldBarImage = null;
        this.scoreImage = null;
        this.goalImage = null;
        this.clockImage = null;
        this.banksideImage = null;
        this.bucketImage = null;
        this.handUpImage = null;
        this.fishHandUpImage = null;
        if (propImages != null) {
            for (int i = 0; i < 7; ++i) {
                propImages[i] = null;
            }

            propImages = null;
        }

        propsFadeImage = null;
        fullFlagImage = null;
        if (fullHintImages != null) {
            for (int i = 0; i < fullHintImages.length; ++i) {
                fullHintImages[i] = null;
            }

            fullHintImages = null;
        }

        this.objImages[0] = null;
        this.objImages[1] = null;
        careImage = null;
        this.stageExtraImage = null;
        fish91Image = null;
        fish92Image = null;
        this.bgImage = null;
        this.waterBackImage = null;
        this.waterFrontImage = null;
        this.boat = null;

        for (int i = 0; i < 11; ++i) {
            this.fishImages[i] = null;
        }

        this.sharkImage = null;
        // The diver is given the chance to free its own resources before the reference is dropped.
        if (this.diver != null) {
            this.diver.release();
            this.diver = null;
        }

        this.stageImagesLoaded = false;
    }

    public void showTimeOver() {
        // The begin banner is no longer needed. State 13 shows the time-over image and waits for
        // key 10 or confirm.
        this.beginImage = null;
        this.timeOverImage = Util.loadImage("/timeover.png");
        this.state = 13;
    }

    public void showStageResult() {
        this.timeOverImage = null;
        // Stage points are added to the running total before the result text is built, so the
        // total shown already includes this stage.
        this.addToTotalScore();
        String text = "\u5173\u5361\u76ee\u6807\uff1a" + this.goal;
        if (this.score >= this.goal) {
            text = text + "\n\u76ee\u6807\u5b8c\u6210\uff01\u606d\u559c\u8fc7\u5173\uff01";
            text = text + "\n\u5956\u52b150\u4e2a\u91d1\u5e01";
            // A cleared stage pays 50 gold. The next stage unlocks only when the cleared stage is
            // the newest unlocked one, so replaying an older stage unlocks nothing.
            this.gold += 50;
            if (this.stage == this.unlockedStage) {
                ++this.unlockedStage;
                // unlockedStage indexes the ten map stages, so it is held at 9: clearing stage 9
                // moves it to 10 and straight back to 9.
                if (this.unlockedStage >= 10) {
                    this.unlockedStage = 9;
                }
            }

            // stageFailed records the outcome, while the result handler decides where to go next
            // by comparing score with goal again.
            this.stageFailed = false;
        } else {
            text = text + "\n\u76ee\u6807\u672a\u5b8c\u6210\uff01\u6311\u6218\u5931\u8d25\uff01";
            this.stageFailed = true;
        }

        text = text + "\n";
        text = text + "\n\u5173\u5361\u5f97\u5206\uff1a" + this.score;
        text = text + "\n\u6e38\u620f\u79ef\u5206\uff1a" + this.totalScore;
        if (this.stage == 10) {
            text = text + "\n";
            text = text + "\n\u672c\u5173\u7ed3\u675f\uff01";
        }

        // The result box is two thirds of the screen high and 60 pixels narrower than the screen.
        // Saving happens before state 14 so progress is stored even if the player never dismisses
        // the result.
        this.textBox = new TextBox(text, screenWidth - 60, screenHeight * 2 / 3, fontHeight, 2, font);
        this.saveRecord();
        this.state = 14;
    }

    public void updateBoat() {
        Rect bounds = this.boat.getBounds();
        // Boat state 1 means moving. Each update moves it 4 pixels in its direction (2 is left, 3
        // is right) and stops it when its visible bounds hit world x 40 or 360.
        if (this.boat.state == 1) {
            if (this.boat.direction == 2) {
                this.boat.x -= 4;
                if (this.boat.x + bounds.x < 40) {
                    // The bounds rectangle is offset from boat.x, so the clamp puts the left edge
                    // of the bounds, not boat.x itself, at 40. With bounds.x 10 that is boat.x 30.
                    this.boat.x = 40 - bounds.x;
                    this.boat.setState((byte) 0);
                }
            } else if (this.boat.direction == 3) {
                this.boat.x += 4;
                if (this.boat.x + bounds.x + bounds.width > 360) {
                    this.boat.x = 360 - bounds.x - bounds.width;
                    this.boat.setState((byte) 0);
                }
            }
        }

        // The boat is within 15 pixels of its left limit.
        if (this.boat.hookState == 0 && this.boat.x < 40 - bounds.x + 15 && this.boat.catchCount > 0) {
            // Delivery needs an idle hook and at least one caught fish, and the boat must sit
            // within 15 pixels of its left stop. With bounds.x 10 that means boat.x below 45.
            this.canDeliver = true;
        } else {
            this.canDeliver = false;
        }

        // The boat's own update runs after the position clamp, so it always sees a position inside
        // the allowed range.
        this.boat.update();
    }

    public void updateCamera() {
        // The camera aims at boat centre minus 120, which puts the boat in the middle of the
        // 240-pixel screen.
        int center = this.boat.x + (this.boat.width >> 1);
        Rect bounds = this.boat.getBounds();
        int step = 2;
        if (this.diver == null || this.diver.state != 1) {
            // The camera moves 2 pixels per update toward the target and holds still within 2
            // pixels of it. A boat centre of 200 gives a target of 80, which a camera at 50
            // reaches in 15 updates.
            if (this.cameraX <= center - 120 - step) {
                this.cameraX += step;
            }

            if (this.cameraX >= center - 120 + step) {
                this.cameraX -= step;
            }

            // After easing, the camera is forced to keep the boat's visible bounds fully on
            // screen, so fast boat movement can never leave the boat partly outside the view.
            if (this.cameraX > this.boat.x + bounds.x) {
                this.cameraX = this.boat.x + bounds.x;
            } else if (this.cameraX < this.boat.x + bounds.x + bounds.width - screenWidth) {
                this.cameraX = this.boat.x + bounds.x + bounds.width - screenWidth;
            }

            // The final clamp keeps the view inside the 360-pixel world: cameraX stays between 0
            // and 360 - 240 = 120.
            if (this.cameraX < 0) {
                this.cameraX = 0;
            } else if (this.cameraX > 360 - screenWidth) {
                this.cameraX = 360 - screenWidth;
            }
        }

        // While the diver is steered, the same easing, containment and clamping rules apply to the
        // diver's rectangle instead of the boat's.
        if (this.diver != null && this.diver.state == 1) {
            int diverCenter = this.diver.x + (this.diver.width >> 1);
            if (this.cameraX <= diverCenter - 120 - step) {
                this.cameraX += step;
            }

            if (this.cameraX >= diverCenter - 120 + step) {
                this.cameraX -= step;
            }

            if (this.cameraX > this.diver.x) {
                this.cameraX = this.diver.x;
            } else if (this.cameraX < this.diver.x + this.diver.width - screenWidth) {
                this.cameraX = this.diver.x + this.diver.width - screenWidth;
            }

            if (this.cameraX < 0) {
                this.cameraX = 0;
            } else if (this.cameraX > 360 - screenWidth) {
                this.cameraX = 360 - screenWidth;
            }
        }

        // cameraY is reset every update, so the shake offset that drawGame adds to it lasts for
        // one frame only.
        this.cameraY = 0;
    }

    // starts a screen shake for the given number of frames
    public void startShake(int shakeCount, int shakeAmplitude) {
        // Any shake in progress is replaced, not extended. drawGame counts shakeCount down once
        // per painted frame.
        this.shakeCount = shakeCount;
        this.shakeAmplitude = shakeAmplitude;
    }

    public void addFish(byte type, int x, int y, byte direction) {
        Fish fish;
        // Type 10 is the shark and uses its own sprite. Every other type indexes fishImages, so it
        // must be one that loadStage loaded for this stage.
        if (type == 10) {
            fish = new Fish(type, x, y, direction, this.sharkImage);
        } else {
            fish = new Fish(type, x, y, direction, this.fishImages[type]);
        }

        this.fishes.addElement(fish);
    }

    public void updateFish() {
        ++this.fishSpawnTimer;
        // Rush mode ends once rushTimer exceeds 50 frames. updateTutorial resets the timer
        // whenever it starts a new rush.
        if (this.rushTimer > 50) {
            this.rushMode = false;
        }

        // The shark alert survives only in tutorial steps 1 and 2, and for at most 90 frames
        // there. In every other case it is cleared on each call.
        if (this.tutorialStep != 1 && this.tutorialStep != 2 || !this.sharkAlert || this.sharkAlertTimer >= 90) {
            this.sharkAlert = false;
            this.sharkAlertTimer = 0;
        } else {
            ++this.sharkAlertTimer;
        }

        if (this.rushMode) {
            ++this.rushTimer;
            // During a rush a fish spawns every 8 frames in the narrow band y 190..210, unless a
            // shark is near or the alert is showing.
            if (!this.sharkAlert && !this.sharkNear && this.fishSpawnTimer >= 8) {
                this.fishSpawnTimer = 0;
                int index = Util.random(0, STAGE_FISH[this.stage].length - 1);
                byte type = STAGE_FISH[this.stage][index];
                // Spawns start off-screen: at x -60 swimming right (direction 3) or at x 370
                // swimming left (direction 2), with even odds.
                int x = -60;
                int y = Util.random(190, 210);
                int direction = 3;
                if (Util.randomBoolean()) {
                    x = 370;
                    direction = 2;
                }

                this.addFish(type, x, y, (byte) direction);
            }
        } else if (!this.sharkNear && this.fishSpawnTimer >= SPAWN_INTERVALS[this.stage]) {
            this.fishSpawnTimer = 0;
            int index = Util.random(0, STAGE_FISH[this.stage].length - 1);
            byte type = STAGE_FISH[this.stage][index];
            int x = -60;
            int y = Util.random(140, 260);
            int direction = 3;
            if (Util.randomBoolean()) {
                x = 370;
                direction = 2;
            }

            this.addFish(type, x, y, (byte) direction);
        }

        ++this.treasureTimer;
        // Type 9 spawns on its own timer, in the band y 140..270, regardless of sharks or rush
        // mode.
        if (this.treasureTimer >= TREASURE_INTERVALS[this.stage]) {
            this.treasureTimer = 0;
            int x = -60;
            int y = Util.random(140, 270);
            int direction = 3;
            if (Util.randomBoolean()) {
                x = 370;
                direction = 2;
            }

            this.addFish((byte) 9, x, y, (byte) direction);
        }

        for (int i = 0; i < this.fishes.size(); ++i) {
            Fish fish = (Fish) this.fishes.elementAt(i);
            // A magnet sweep removes every entry in the list, sharks included, and marks each
            // position with a blast spot. Only entries for which isFish() holds and that overlap
            // the screen horizontally give score popups.
            if (this.magnetActive) {
                if (fish.isFish() && (fish.direction == 3 && fish.x - this.cameraX > -fish.width && fish.x - this.cameraX < screenWidth
                        || fish.direction == 2 && fish.x - this.cameraX > -fish.width && fish.x - this.cameraX < screenWidth)) {
                    ScorePopup popup = new ScorePopup(0, fish.score, this.numFont1, fish.x - this.cameraX, fish.y - this.cameraY, 60, 4);
                    this.popups.addElement(popup);
                }

                Spot spot = new Spot();
                spot.x = fish.x - this.cameraX - (fish.image.getWidth() >> 1);
                spot.y = fish.y - this.cameraY - (fish.image.getHeight() >> 1);
                this.blasts.addElement(spot);
                this.fishes.removeElementAt(i);
                // The index steps back after each removal so the element shifted into slot i is
                // not skipped.
                --i;
            } else if (fish.removed) {
                // Removed entries award points only if collected: fish give a kind 0 score popup,
                // and type 100 gives a kind 1 gold popup. The value is applied later, when the
                // popup finishes.
                if (fish.collected) {
                    if (fish.isFish()) {
                        ScorePopup popup = new ScorePopup(0, fish.score, this.numFont1, fish.x - this.cameraX, fish.y - this.cameraY, 60, 4);
                        this.popups.addElement(popup);
                    } else if (fish.type == 100) {
                        ScorePopup popup = new ScorePopup(1, fish.score, this.numFont2, fish.x - this.cameraX, fish.y - this.cameraY, 55, 30);
                        this.popups.addElement(popup);
                    }
                }

                this.fishes.removeElementAt(i);
                --i;
            } else if (fish.isOutside(360)) {
                this.fishes.removeElementAt(i);
                --i;
            } else {
                // A hooked fish (state 1) is pinned to the hook every update, centred across the
                // hook's width and hanging from the hook's y offset.
                if (fish.state == 1) {
                    fish.x = this.boat.x + this.boat.hookOffsetX + (this.boat.hookWidth - fish.imageWidth) / 2;
                    fish.y = this.boat.y + this.boat.hookOffsetY;
                } else {
                    fish.move();
                }

                if (fish.type == 9) {
                    // Type 9 can be caught only by a boat whose BOAT_MAX_FISH reaches 9, which is
                    // level 3. With a lower boat, touching the hook explodes it, calls onBombHit
                    // and shakes the screen for 40 frames.
                    if (BOAT_MAX_FISH[this.boatLevel] >= 9) {
                        if (this.boat.hooks(fish)) {
                            fish.hook();
                            this.boat.addCatch(fish);
                        }
                    } else if (this.boat.hitsHook(fish)) {
                        fish.explode();
                        this.boat.onBombHit();
                        this.startShake(40, 2);
                    }
                } else if (this.boat.hooks(fish) && fish.type == 10) {
                    this.showMarquee("\u4e0d\u80fd\u9493\u8d77\u9ca8\u9c7c\uff01");
                } else if (this.boat.hooks(fish)) {
                    // Types above the boat's limit escape: a level 0 boat reaches type 3, so type
                    // 5 escapes. Types of 100 and above skip this test and are caught by any boat.
                    if (fish.type > BOAT_MAX_FISH[this.boatLevel] && fish.type < 100) {
                        fish.escape();
                        this.showMarquee("\u4e0d\u80fd\u9493\u8d77\u8be5\u54c1\u79cd\u7684\u9c7c\uff0c\u8bf7\u5347\u7ea7\u8239\u53ea\u3002");
                    } else {
                        fish.hook();
                        this.boat.addCatch(fish);
                    }
                }

                if (fish.type == 10) {
                    // The watch window depends on swim direction. A shark swimming right counts as
                    // near from 100 pixels left of the screen, and one swimming left from 50
                    // pixels left of the screen, up to the right screen edge. Either case raises
                    // the alert.
                    if (this.tutorialStep != 2) {
                        if (fish.direction == 3 && fish.x - this.cameraX > -100 && fish.x - this.cameraX < screenWidth
                                || fish.direction == 2 && fish.x - this.cameraX > -50 && fish.x - this.cameraX < screenWidth) {
                            this.sharkNear = true;
                            this.sharkAlert = true;
                        } else {
                            this.sharkNear = false;
                        }
                    } else if (fish.direction == 3 && fish.x - this.cameraX > 0 && fish.x - this.cameraX < screenWidth
                            || fish.direction == 2 && fish.x - this.cameraX > 0 && fish.x - this.cameraX < 140) {
                        this.sharkNear = true;
                        this.sharkAlert = true;
                    } else {
                        this.sharkNear = false;
                    }

                    // A stunned shark shows mode 2 for 400 frames and then returns to mode 0.
                    // Stunned sharks eat nothing.
                    if (this.sharkStunned) {
                        if (this.sharkStunTimer > 400) {
                            this.sharkStunned = false;
                            this.sharkStunTimer = 0;
                            fish.mode = 0;
                        } else {
                            fish.mode = 2;
                            ++this.sharkStunTimer;
                        }
                    } else {
                        // the shark eats every fish it touches
                        for (int k = 0; k < this.fishes.size(); ++k) {
                            if (k != i) {
                                Fish other = (Fish) this.fishes.elementAt(k);
                                if (other.type != 10
                                        && Util.intersects(other.x + other.boxOffsetX, other.y, other.width, other.height, fish.x + fish.boxOffsetX, fish.y + fish.boxOffsetY, fish.width, fish.height)) {
                                    // The bones keep the eaten fish's position and direction for
                                    // 50 updates, and drawGame shows them mirrored for fish that
                                    // swam left.
                                    Bones bone = new Bones();
                                    bone.x = other.x;
                                    bone.y = other.y;
                                    bone.timer = 50;
                                    bone.direction = other.direction;
                                    this.bones.addElement(bone);
                                    this.fishes.removeElementAt(k);
                                    // Removing an element before the shark's slot shifts the shark
                                    // down by one, so i is decremented to keep pointing at it. k
                                    // is decremented so the element moved into slot k is tested as
                                    // well.
                                    if (k < i) {
                                        --i;
                                    }

                                    --k;
                                }
                            }
                        }

                        // open the mouth when a fish is just ahead
                        for (int k = 0; k < this.fishes.size(); ++k) {
                            if (k != i) {
                                Fish other = (Fish) this.fishes.elementAt(k);
                                if (other.type != 10) {
                                    // The test box is moved one prey-width ahead in the shark's
                                    // swimming direction. The first overlap sets mode 1 and stops
                                    // the scan, and each non-shark that misses sets mode 0. With
                                    // no other fish in the list, the mode is left as it was.
                                    int offset = other.width;
                                    if (fish.direction == 2) {
                                        offset = -other.width;
                                    }

                                    if (Util.intersects(other.x + other.boxOffsetX, other.y, other.width, other.height, fish.x + fish.boxOffsetX + offset, fish.y + fish.boxOffsetY, fish.width, fish.height)) {
                                        fish.mode = 1;
                                        break;
                                    }

                                    fish.mode = 0;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Until tutorial step 2, sharks come only from tutorialSharkTimer. It is compared for
        // equality, so with stage 10's interval of 200 one shark spawns at frame 200 of the timer
        // and no more until the timer is reset.
        if (this.stage == 10 && this.tutorialStep < 2) {
            if (!this.sharkNear && (this.tutorialStep == 1 || this.tutorialStep == 2)) {
                ++this.tutorialSharkTimer;
                if (this.tutorialSharkTimer == SHARK_INTERVALS[this.stage]) {
                    int x = -60;
                    int y = Util.random(170, 180);
                    int direction = 3;
                    if (Util.randomBoolean()) {
                        x = 370;
                        direction = 2;
                    }

                    this.addFish((byte) 10, x, y, (byte) direction);
                }
            }

            // The magnet request is cleared on both return paths, so a sweep acts during exactly
            // one updateFish call.
            this.magnetActive = false;
            return;
        }

        ++this.sharkTimer;
        // The ordinary shark needs the timer to pass SHARK_INTERVALS, for example 251 frames in
        // stage 0, and at least one entry already in the list.
        if (this.sharkTimer > SHARK_INTERVALS[this.stage] && this.fishes.size() > 0) {
            this.sharkTimer = 0;
            int x = -60;
            int y = Util.random(140, 230);
            int direction = 3;
            if (Util.randomBoolean()) {
                x = 370;
                direction = 2;
            }

            this.addFish((byte) 10, x, y, (byte) direction);
        }

        this.magnetActive = false;
    }

    public void drawFishes(Graphics graphics) {
        for (int i = 0; i < this.fishes.size(); ++i) {
            ((Fish) this.fishes.elementAt(i)).draw(graphics, this.cameraX, this.cameraY, 0, 0);
        }

    }

    public void updateEffects() {
        for (int i = 0; i < this.popups.size(); ++i) {
            ScorePopup popup = (ScorePopup) this.popups.elementAt(i);
            // Popups start one after another: the first at once, each later one when the one
            // before it is older than 3 updates. A burst of catches therefore plays as a staggered
            // sequence.
            if (i == 0) {
                popup.start();
            } else if (((ScorePopup) this.popups.elementAt(i - 1)).age > 3) {
                popup.start();
            }

            if (popup.finished) {
                // A kind 0 value goes to score. If other popups are still queued, it is also added
                // to comboScore, and addToTotalScore counts comboScore again on top of score. Two
                // 10-point fish caught together add 20 to score and at least 10 to comboScore.
                if (popup.kind == 0) {
                    if (this.popups.size() > 1) {
                        this.score += popup.value;
                        this.comboScore += popup.value;
                    } else {
                        this.score += popup.value;
                    }
                } else if (popup.kind == 1) {
                    // Kind 1 adds gold, and counts twice in stage 11: a 20-gold prop gives 40 in
                    // survival. Kind 2 adds one magnet.
                    this.gold += popup.value;
                    if (this.stage == 11) {
                        this.gold += popup.value;
                    }
                } else if (popup.kind == 2) {
                    ++this.magnets;
                }

                // A finished popup is removed only after its value is applied, and the index steps
                // back so the next popup is still visited.
                this.popups.removeElementAt(i);
                --i;
            } else {
                popup.update();
            }
        }

    }

    public void drawEffects(Graphics graphics) {
        for (int i = 0; i < this.popups.size(); ++i) {
            ((ScorePopup) this.popups.elementAt(i)).draw(graphics);
        }

    }

    public void resetObjTimer(int index) {
        // Outside the menu states (0 and 3) the interval is Util.random(1, 4) times 100 frames. On
        // the menu it is times 50, so bubbles rise twice as often there.
        if (this.state != 3 && this.state != 0) {
            this.objInterval[index] = Util.random(1, 4) * 100;
        } else {
            this.objInterval[index] = Util.random(1, 4) * 50;
        }

        this.objTimer[index] = 0;
    }

    public void updateObjTimers() {
        for (int i = 0; i < 2; ++i) {
            // On the menu states the timers run even without object images, because the menu emits
            // bubbles from a fixed strip.
            if (this.state == 3 || this.state == 0 || this.objImages[i] != null) {
                ++this.objTimer[i];
                if (this.objTimer[i] > this.objInterval[i]) {
                    this.spawnObjectBubbles(i);
                    this.resetObjTimer(i);
                }
            }
        }

    }

    public void spawnObjectBubbles(int index) {
        // In play, an object without an image emits nothing. This is the guard for the time
        // between releaseStageImages and the next stage load.
        if (this.state != 3 && this.state != 0 && this.objImages[index] == null) {
            return;
        }

        int width;
        int height;
        int x;
        int y;
        if (this.state != 3 && this.state != 0) {
            // In play the bubbles appear over the bottom half of the object image. The image is
            // drawn with its bottom at the screen bottom, so a 60-pixel object uses y 290..320.
            width = this.objImages[index].getWidth();
            height = this.objImages[index].getHeight() / 2;
            x = this.objX[index];
            y = screenHeight - height;
        } else {
            // On the menus the area is a fixed strip 240 pixels wide and 30 high along the bottom
            // of the screen, starting at x 30.
            width = 240;
            height = 30;
            x = 30;
            y = screenHeight - height;
        }

        this.spawnBubbles(x, y, width, height);
    }

    public void spawnBubbles(int x, int y, int width, int height) {
        // Each burst creates Util.random(3, 6) bubbles of Util.random(0, 3) kinds at random points
        // inside the given rectangle.
        int count = Util.random(3, 6);

        for (int i = 0; i < count; ++i) {
            int kind = Util.random(0, 3);
            int bubbleX = Util.random(x, x + width);
            int bubbleY = Util.random(y, y + height);
            // The image is reloaded if needed, because releaseStageImages and reloadStage null the
            // static bubbleImage while the menus still spawn bubbles.
            if (bubbleImage == null) {
                bubbleImage = Util.loadImage("/bubble.png");
            }

            Bubble bubble = new Bubble(kind, bubbleX, bubbleY, bubbleImage);
            this.bubbles.addElement(bubble);
        }

    }

    public void updateBubbles() {
        for (int i = 0; i < this.bubbles.size(); ++i) {
            Bubble bubble = (Bubble) this.bubbles.elementAt(i);
            if (bubble.dead) {
                this.bubbles.removeElementAt(i);
                --i;
            } else {
                bubble.update();
            }
        }

        // The object timers are driven from here, so bubble emission stops on any screen that does
        // not call updateBubbles.
        this.updateObjTimers();
    }

    public void drawBubbles(Graphics graphics) {
        for (int i = 0; i < this.bubbles.size(); ++i) {
            ((Bubble) this.bubbles.elementAt(i)).draw(graphics, this.cameraX, this.cameraY, 0, 0);
        }

    }

    public void updateSpecialItem() {
        if (this.currentProp == null) {
            // The prop timer counts only after the first 200 frames of the stage (10 seconds at 50
            // ms), so no prop appears at the very start.
            if (this.timeLeft < this.totalTime - 200) {
                ++this.propTimer;
            }

            // Props are handed out in STAGE_PROPS order, one per interval, and stop when the row
            // is used up. Survival resets propIndex for each new round. A new prop rises from y
            // 320 at a random x between 100 and 310.
            if (this.propTimer > this.propInterval && this.propIndex < STAGE_PROPS[this.stage].length) {
                this.propTimer = 0;
                byte type = STAGE_PROPS[this.stage][this.propIndex];
                this.currentProp = new Prop(type, Util.random(100, 310), 320, propImages[type]);
                ++this.propIndex;
            }

            return;
        }

        // A finished prop is dropped here, and the next spawn waits for a fresh propInterval
        // because propTimer was reset when this prop spawned.
        if (this.currentProp.finished) {
            this.currentProp = null;
            return;
        }

        this.currentProp.update();
        // A prop in state 0 is caught only while the hook is idle (hookState 0) and the prop's
        // centre point lies inside the hook rectangle, which getHookBounds gives relative to the
        // boat.
        if (this.currentProp.state == 0 && this.boat.hookState == 0) {
            Rect hook = this.boat.getHookBounds();
            if (Util.contains(this.currentProp.x + (this.currentProp.width >> 1), this.currentProp.y + (this.currentProp.height >> 1), this.boat.x + hook.x, this.boat.y + hook.y, hook.width, hook.height)) {
                this.currentProp.collect();
                this.applyProp(this.currentProp);
            }
        }
    }

    public void applyProp(Prop prop) {
        // Type 0 stuns every fish. Types 1 to 5 queue gold popups of 2, 5, 10, 20 and 30, applied
        // when each popup finishes. Type 6 triggers a magnet sweep and shake without using up a
        // magnet.
        switch (prop.type) {
            case 0:
                this.stunFishes();
                break;
            case 1: {
                ScorePopup popup = new ScorePopup(1, 2, this.numFont2, prop.x - this.cameraX, prop.y - this.cameraY, 55, 30);
                this.popups.addElement(popup);
                break;
            }
            case 2: {
                ScorePopup popup = new ScorePopup(1, 5, this.numFont2, prop.x - this.cameraX, prop.y - this.cameraY, 55, 30);
                this.popups.addElement(popup);
                break;
            }
            case 3: {
                ScorePopup popup = new ScorePopup(1, 10, this.numFont2, prop.x - this.cameraX, prop.y - this.cameraY, 55, 30);
                this.popups.addElement(popup);
                break;
            }
            case 4: {
                ScorePopup popup = new ScorePopup(1, 20, this.numFont2, prop.x - this.cameraX, prop.y - this.cameraY, 55, 30);
                this.popups.addElement(popup);
                break;
            }
            case 5: {
                ScorePopup popup = new ScorePopup(1, 30, this.numFont2, prop.x - this.cameraX, prop.y - this.cameraY, 55, 30);
                this.popups.addElement(popup);
                break;
            }
            case 6:
                this.startShake(30, 2);
                this.magnetTimer = 0;
                this.magnetActive = true;
                break;
            default:
                break;
        }
    }

    public void setSound(boolean soundOn) {
        this.soundOn = soundOn;
        // Turning sound on replays the last requested track through resumeMusic. Turning it off
        // closes the player entirely.
        if (this.soundOn) {
            this.resumeMusic();
        } else {
            this.stopMusic();
        }
    }

    public void updateGame() {
        // The tutorial freezes the whole stage, time included, at steps 4 and 6 and while a shark
        // is near in step 2. Play resumes once the player reacts.
        if (this.stage == 10 && (this.tutorialStep == 2 && this.sharkNear || this.tutorialStep == 4 || this.tutorialStep == 6)) {
            return;
        }

        for (int i = 0; i < this.bones.size(); ++i) {
            Bones bone = (Bones) this.bones.elementAt(i);
            if (bone.timer > 0) {
                --bone.timer;
            } else {
                this.bones.removeElementAt(i);
            }
        }

        // The clock counts one frame per update. When it runs out, showTimeOver switches to state
        // 13, but the rest of this update still runs once.
        --this.timeLeft;
        if (this.timeLeft < 0) {
            this.showTimeOver();
        }

        // Order matters: the boat moves before the camera follows it, and fish update after the
        // camera because their on-screen tests read cameraX. Popups are processed after fish so
        // that new catches start in the same frame.
        this.updateBoat();
        this.updateCamera();
        this.updateFish();
        this.updateEffects();
        this.updateBubbles();
        this.updateBubbles();
        this.updateSpecialItem();
        // The diver runs after props, so it can pick up a prop the hook did not take in this
        // update.
        this.updateDiver();
        if (this.stage == 10) {
            this.updateTutorial();
        }

        // The survival check comes last, so it sees this update's score changes from finished
        // popups.
        if (this.stage == 11) {
            this.checkSurvivalRound();
        }
    }

    private void updateTutorial() {
        switch (this.tutorialStep) {
            case 0:
                // In a 90-second tutorial (1800 frames), step 1 starts at 1710 frames left with a
                // rush. Step 2 starts at 1260, with a fresh rush and a reset shark timer.
                if (this.timeLeft <= this.totalTime * 19 / 20) {
                    this.tutorialStep = 1;
                    this.rushMode = true;
                }
                break;
            case 1:
                if (this.timeLeft <= this.totalTime * 7 / 10) {
                    this.tutorialStep = 2;
                    this.tutorialSharkTimer = 0;
                    this.rushMode = true;
                    this.rushTimer = 0;
                    break;
                }

                // One extra rush starts exactly at 8/10 of the time, 1440 frames in the 90-second
                // case. It is checked only while the tutorial is still in step 1.
                if (this.timeLeft == this.totalTime * 8 / 10) {
                    this.rushMode = true;
                    this.rushTimer = 0;
                    this.tutorialSharkTimer = 0;
                }
                break;
            default:
                break;
        }
    }

    public void updateFrame() {
        ++this.tick;
        // An open message box stops everything else, including the game clock and marquee, until
        // handleMessageInput closes it.
        if (this.messageBox != null) {
            this.messageBox.scroll();
            return;
        }

        // The marquee advances on every screen, so a notice started in play keeps scrolling over
        // menus until it finishes.
        if (this.marquee != null) {
            this.marquee.update();
            if (this.marquee.isFinished()) {
                this.marquee = null;
            }
        }

        switch (this.state) {
            case 0:
            case 3:
                // The title-side screens only animate bubbles. States 0 and 3 also switch the
                // object timers to their shorter menu intervals.
                this.updateBubbles();
                break;
            case 1:
                // logo sequence
                switch (this.introStep) {
                    case 0:
                        this.loadLogo();
                        ++this.introStep;
                        break;
                    case 1:
                    case 2:
                        // Steps 1 and 2 block the game thread for two seconds each, so no input or
                        // animation happens while the game logo is shown.
                        try {
                            Thread.sleep(2000L);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }

                        ++this.introStep;
                        break;
                    case 3:
                        // The sound choice sets soundOn directly and moves on. Key 9 turns sound
                        // on and key 10 turns it off.
                        if (Device.checkKey(9, true)) {
                            this.soundOn = true;
                            ++this.introStep;
                            break;
                        }

                        if (Device.checkKey(10, true)) {
                            this.soundOn = false;
                            ++this.introStep;
                        }
                        break;
                    case 4:
                        // The logo jingle starts once, on the first animation frame. Each frame
                        // then blocks for the delay stored at index 6 of its logoFrames row: 500
                        // ms for the first, 1000 ms for the last.
                        if (logoFrame == 0) {
                            this.playMusic("/logo/sound1.mid", false);
                        }

                        try {
                            Thread.sleep(this.logoFrames[logoFrame][6]);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }

                        ++logoFrame;
                        // After the last frame the logo images are freed and the title screen is
                        // loaded, which also changes state.
                        if (logoFrame >= this.logoFrames.length) {
                            this.releaseLogo();
                            this.loadTitleImages();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                // The background is reloaded if something freed it while play continues, for
                // example after a reload.
                if (this.bgImage == null) {
                    this.bgImage = Util.loadImage("/bg" + STAGE_BACKGROUNDS[this.stage] + ".png");
                }

                this.updateGame();
                break;
            case 7:
            case 8:
            case 14:
            case 33:
                if (this.textBox != null) {
                    this.textBox.scroll();
                }
                break;
            case 21:
                if (this.textBox != null) {
                    this.textBox.autoScroll();
                }
                break;
            case 22:
                // The loaders run one step per frame and return the next step, which also becomes
                // the width of the loading bar.
                this.loadProgress = this.loadStage(this.loadProgress);
                break;
            case 31:
                this.loadProgress = this.unloadStage(this.loadProgress);
                break;
            case 35:
                this.loadProgress = this.reloadStage(this.loadProgress);
                break;
            default:
                break;
        }
    }

    public void stunFishes() {
        for (int i = 0; i < this.fishes.size(); ++i) {
            Fish fish = (Fish) this.fishes.elementAt(i);
            // Fish already marked removed are skipped, so only live fish react to the stun prop.
            if (!fish.removed) {
                fish.stun();
            }
        }

        this.fishStunned = true;
        this.stunTimer = 0;
    }

    private void handleMessageInput() {
        // Either confirm or key 10 closes the message. Keys are cleared afterwards in any case, so
        // the dismissing press cannot reach the next screen.
        if (isConfirmKey() || Device.checkKey(10, true)) {
            this.messageBox = null;
            if (this.stage == 11) {
                // When the message announced a cleared survival round, the round's score is banked
                // into totalScore and zeroed. The goal and time were already advanced by
                // checkSurvivalRound.
                if (this.roundCleared) {
                    this.addToTotalScore();
                    this.score = 0;
                    this.roundCleared = false;
                }

                // A maxed-out survival run ends by unloading the stage toward the main menu once
                // the message is gone.
                if (this.survivalMaxed) {
                    this.leaveStage(2);
                    this.survivalMaxed = false;
                }
            }
        }

        Device.clearKeys();
    }

    public void handleInput() {
        // Nothing is handled on frames without a new key press, so holding a key does not repeat
        // menu moves.
        if (!Device.hasKeyPressed()) {
            return;
        }

        // An open message box takes all input until it is dismissed.
        if (this.messageBox != null) {
            this.handleMessageInput();
            return;
        }

        switch (this.state) {
            // State 0 is the sound question. Either answer stores the choice and goes to the
            // title.
            case 0:
                if (Device.checkKey(9, true)) {
                    this.soundOn = true;
                    this.loadTitleImages();
                    break;
                }

                if (Device.checkKey(10, true)) {
                    this.soundOn = false;
                    this.loadTitleImages();
                }
                break;
            // Any key on the title opens the main menu.
            case 2:
                this.loadMenuImages();
                this.menuIndex = 0;
                Device.clearKeys();
                break;
            case 3:
                // Key 10 goes back to the title. The menu has seven rows that wrap in both
                // directions.
                if (Device.checkKey(10, true)) {
                    this.state = 2;
                    break;
                }

                if (isUpKey()) {
                    --this.menuIndex;
                    if (this.menuIndex < 0) {
                        this.menuIndex = 6;
                    }
                    break;
                }

                if (isDownKey()) {
                    ++this.menuIndex;
                    if (this.menuIndex >= 7) {
                        this.menuIndex = 0;
                    }
                    break;
                }

                // Both the confirm key and key 9 activate the selected row.
                if (!isConfirmKey() && !Device.checkKey(9, true)) {
                    break;
                }

                switch (this.menuIndex) {
                    case 0:
                        // A new game first asks for confirmation (state 16), because resetGame
                        // overwrites the saved record.
                        this.showConfirm("\u5f00\u59cb\u65b0\u6e38\u620f\uff0c\u5c06\u4e22\u5931\u5df2\u6709\u6e38\u620f\u8bb0\u5f55\uff01\n\u662f\u5426\u7ee7\u7eed\uff1f");
                        this.state = 16;
                        break;
                    case 1:
                        // Continue works only when a record exists. The saved diver, gold and
                        // magnet slots are then copied into the live fields before the map opens.
                        if (this.loadRecord()) {
                            this.diverLevel = this.savedDiverLevel;
                            this.gold = this.savedGold;
                            this.magnets = this.savedMagnets;
                            this.loadMapImages();
                            break;
                        }

                        this.showConfirm("\u6ca1\u6709\u6e38\u620f\u8bb0\u5f55\uff01\n\u662f\u5426\u5f00\u59cb\u65b0\u6e38\u620f\uff1f");
                        this.state = 17;
                        break;
                    case 2:
                        // Survival always starts at round 1 from the menu. Later rounds are
                        // reached in-stage through checkSurvivalRound.
                        if (this.survivalUnlocked) {
                            this.survivalRound = 1;
                            this.startStage(11);
                            break;
                        }

                        this.showMessage("\u751f\u5b58\u6a21\u5f0f\u672a\u5f00\u542f\uff0c\u6e38\u620f\u901a\u5173\u540e\u81ea\u52a8\u5f00\u542f\u3002\n\u8bf7\u6309\u786e\u8ba4\u952e\u8fd4\u56de\uff01");
                        break;
                    case 3:
                        this.state = 42;
                        break;
                    case 4:
                        this.setSound(!this.soundOn);
                        break;
                    case 5:
                        // The help page is drawn as a scrolling text box sized to leave room for
                        // the back button, and key 10 returns to the menu through returnState.
                        this.textBox = new TextBox("\u6e38\u620f\u5e2e\u52a9\n\n\u79fb\u52a8\uff1a\u5de6\u53f3\u952e/4\u30016\u952e\n\u63a7\u5236\u9c7c\u94a9\uff1a\u786e\u5b9a\u952e\u6216\u4e0b\u952e/5\u30018\u952e\n\u4ea4\u4ed8\u6355\u83b7\u7269\uff1a1\u952e\n\u78c1\u94c1\uff1a*\u952e\n\u83dc\u5355\uff1a\u5de6\u8f6f\u952e\n\u8fd4\u56de\uff1a\u53f3\u8f6f\u952e\n\n\u6ce8\uff1a\n\u4e0d\u540c\u7b49\u7ea7\u8239\u53ea\u7684\u88c5\u8f7d\u91cf\u548c\u5de5\u4f5c\u80fd\u529b\u90fd\u4e0d\u540c\uff0c\u53ef\u4f7f\u7528\u91d1\u5e01\u5347\u7ea7\n\u5c0f\u5fc3\u6c34\u5e95\u7684\u5371\u9669\u9c7c\u7c7b\n\u628a\u63e1\u597d\u65f6\u673a\u5229\u7528\u9053\u5177\n\n\u6e38\u620f\u5173\u4e8e\n\n\u5185\u5bb9\u63d0\u4f9b\u5546\uff1a\n\u793a\u4f8b\u6e38\u620f\u516c\u53f8\n\n\u5ba2\u670d\u7535\u8bdd\uff1a000-00000000\n\u5ba2\u670d\u90ae\u7bb1\uff1aservice@support.example",
                                screenWidth - 20, screenHeight - 20 - this.btnBackImage.getHeight(), fontHeight, 2, font);
                        this.returnState = this.state;
                        this.state = 7;
                        break;
                    case 6:
                        this.state = 43;
                        break;
                    default:
                        break;
                }
                break;
            // There is no break, so the key press that dismisses the begin banner is also handled
            // by the play controls below in the same frame.
            case 12:
                if (Device.hasKeyPressed()) {
                    this.state = 5;
                    this.beginImage = null;
                }
            case 5:
                // Key 9 opens the in-game menu. The rest of this case still runs for the same
                // press, but nothing below reacts to key 9.
                if (Device.checkKey(9, true)) {
                    this.sysMenuIndex = 0;
                    this.state = 6;
                }

                // The boat responds only while its hook is idle and the diver is not being
                // steered. Left and right start movement, confirm or down drops the hook, and any
                // other key stops the boat.
                if (this.boat.hookState == 0 && (this.diver == null || this.diver.state != 1)) {
                    boolean moving = false;
                    if (isLeftKey()) {
                        moving = true;
                        this.boat.setDirection((byte) 2);
                    } else if (isRightKey()) {
                        moving = true;
                        this.boat.setDirection((byte) 3);
                    } else if (isConfirmKey() || isDownKey()) {
                        this.boat.dropHook();
                    }

                    if (moving) {
                        this.boat.setState((byte) 1);
                    } else {
                        this.boat.setState((byte) 0);
                    }
                }

                // While the diver is steered, the arrow keys set its direction (2 left, 3 right, 0
                // up, 1 down) and clear stopped. handleKeyHold sets stopped again on release.
                if (this.diver != null && this.diver.state == 1) {
                    if (isLeftKey()) {
                        this.diver.direction = 2;
                        this.diver.stopped = 0;
                    } else if (isRightKey()) {
                        this.diver.direction = 3;
                        this.diver.stopped = 0;
                    } else if (isUpKey()) {
                        this.diver.direction = 0;
                        this.diver.stopped = 0;
                    } else if (isDownKey()) {
                        this.diver.direction = 1;
                        this.diver.stopped = 0;
                    }
                }

                // Key 12 delivers the catch only when updateBoat found the boat at the bank with
                // fish aboard, and it also hides the delivery hint.
                if (this.canDeliver && Device.checkKey(12, true)) {
                    this.boat.deliver();
                    this.delivered = true;
                    this.deliverHint = false;
                }

                // Key 22 fires a magnet. In tutorial step 2 it always fires, even with zero
                // magnets, and advances to step 3. Later steps other than 4 use the normal count
                // check. Clearing sharkNear lets spawning resume at once.
                if (Device.checkKey(22, true)) {
                    if (this.stage == 10) {
                        if (this.tutorialStep == 2) {
                            this.startShake(30, 2);
                            this.magnetTimer = 0;
                            this.magnetActive = true;
                            --this.magnets;
                            this.sharkNear = false;
                            this.tutorialStep = 3;
                        } else if (this.tutorialStep > 2 && this.tutorialStep != 4) {
                            if (this.magnets > 0) {
                                this.startShake(30, 2);
                                this.magnetTimer = 0;
                                this.magnetActive = true;
                                --this.magnets;
                            } else {
                                this.showMessage("\u60a8\u5df2\u7ecf\u6ca1\u6709\u9b54\u5e7b\u78c1\u94c1\u9053\u5177\u53ef\u4ee5\u4f7f\u7528\uff01");
                            }
                        }
                    } else if (this.magnets > 0) {
                        this.startShake(30, 2);
                        this.magnetTimer = 0;
                        this.magnetActive = true;
                        --this.magnets;
                        this.sharkNear = false;
                    } else {
                        this.showMessage("\u60a8\u5df2\u7ecf\u6ca1\u6709\u9b54\u5e7b\u78c1\u94c1\u9053\u5177\u53ef\u4ee5\u4f7f\u7528\uff01");
                    }
                }
                break;
            case 6:
                // In the in-game menu, key 10 resumes play. The four rows wrap, and confirm or key
                // 9 selects one.
                if (Device.checkKey(10, true)) {
                    this.state = 5;
                    break;
                }

                if (isUpKey()) {
                    --this.sysMenuIndex;
                    if (this.sysMenuIndex < 0) {
                        this.sysMenuIndex = 3;
                    }
                    break;
                }

                if (isDownKey()) {
                    ++this.sysMenuIndex;
                    if (this.sysMenuIndex >= 4) {
                        this.sysMenuIndex = 0;
                    }
                    break;
                }

                if (!isConfirmKey() && !Device.checkKey(9, true)) {
                    break;
                }

                switch (this.sysMenuIndex) {
                    case 0:
                        this.state = 5;
                        break;
                    case 1:
                        this.setSound(!this.soundOn);
                        break;
                    case 2:
                        this.textBox = new TextBox("\u6e38\u620f\u5e2e\u52a9\n\n\u79fb\u52a8\uff1a\u5de6\u53f3\u952e/4\u30016\u952e\n\u63a7\u5236\u9c7c\u94a9\uff1a\u786e\u5b9a\u952e\u6216\u4e0b\u952e/5\u30018\u952e\n\u4ea4\u4ed8\u6355\u83b7\u7269\uff1a1\u952e\n\u78c1\u94c1\uff1a*\u952e\n\u83dc\u5355\uff1a\u5de6\u8f6f\u952e\n\u8fd4\u56de\uff1a\u53f3\u8f6f\u952e\n\n\u6ce8\uff1a\n\u4e0d\u540c\u7b49\u7ea7\u8239\u53ea\u7684\u88c5\u8f7d\u91cf\u548c\u5de5\u4f5c\u80fd\u529b\u90fd\u4e0d\u540c\uff0c\u53ef\u4f7f\u7528\u91d1\u5e01\u5347\u7ea7\n\u5c0f\u5fc3\u6c34\u5e95\u7684\u5371\u9669\u9c7c\u7c7b\n\u628a\u63e1\u597d\u65f6\u673a\u5229\u7528\u9053\u5177",
                                screenWidth - 20, screenHeight - 20 - this.btnBackImage.getHeight(), fontHeight, 2, font);
                        // returnState becomes 6, so closing the help returns to this menu and
                        // drawState draws the game behind the help text.
                        this.returnState = this.state;
                        this.state = 7;
                        break;
                    case 3:
                        this.showConfirm("\u8fd4\u56de\u4e3b\u83dc\u5355\uff0c\u5c06\u7ed3\u675f\u5f53\u524d\u6e38\u620f\uff01\n\u662f\u5426\u7ee7\u7eed\uff1f");
                        // Returning to the main menu needs confirmation in state 15. Confirming
                        // there unloads the stage with exit target 2.
                        this.state = 15;
                        break;
                    default:
                        break;
                }
                break;
            case 7:
            case 8:
                // Closing a help screen restores the screen it was opened from and drops its text
                // box.
                if (Device.checkKey(10, true)) {
                    this.textBox = null;
                    this.state = this.returnState;
                }
                break;
            case 9:
                // Key 10 leaves the shop for the map. Up and down wrap over the four boats.
                if (Device.checkKey(10, true)) {
                    this.loadMapImages();
                } else if (isUpKey()) {
                    --this.shopIndex;
                    if (this.shopIndex < 0) {
                        this.shopIndex = 3;
                    }
                } else if (isDownKey()) {
                    ++this.shopIndex;
                    if (this.shopIndex >= 4) {
                        this.shopIndex = 0;
                    }
                } else if (isConfirmKey() || Device.checkKey(9, true)) {
                    // The checks run in this order: already owned, then not enough gold, then
                    // skipping a level. A level 0 player with 250 gold who picks boat 2 (300 gold)
                    // sees the gold message, not the skip message.
                    if (this.shopIndex <= this.boatLevel) {
                        this.showMessage("\u6b64\u8239\u5df2\u62e5\u6709\uff0c\u65e0\u9700\u5347\u7ea7\uff01\n\u8bf7\u60a8\u9009\u62e9\u5176\u4ed6\u7ea7\u522b\u8239\u53ea\u3002");
                    } else if (this.gold < BOAT_PRICES[this.shopIndex]) {
                        this.showMessage("\u91d1\u5e01\u4e0d\u8db3\uff0c\u5347\u7ea7\u5931\u8d25\uff01\n\u54c8\u54c8\uff0c\u8bf7\u60a8\u79ef\u7d2f\u8db3\u591f\u7684\u91d1\u5e01\u3002");
                    } else if (this.shopIndex > this.boatLevel + 1) {
                        this.showMessage("\u8f83\u4f4e\u7b49\u7ea7\u8239\u53ea\u5c1a\u672a\u8d2d\u4e70\uff0c\u5347\u7ea7\u5931\u8d25\uff01\n\u8bf7\u60a8\u5148\u5347\u7ea7\u8f83\u4f4e\u7ea7\u522b\u7684\u8239\u53ea\uff0c\u4e00\u6b65\u4e00\u6b65\u6765\u561b\u3002");
                    } else {
                        // A purchase takes the price from gold, sets boatLevel to the bought index
                        // and saves at once, so the upgrade survives even if the stage is never
                        // played.
                        this.gold -= BOAT_PRICES[this.shopIndex];
                        this.boatLevel = this.shopIndex;
                        this.saveRecord();
                        this.showMessage("\u5347\u7ea7\u6210\u529f\uff01\n\u5c3d\u60c5\u4f53\u9a8c\u9ad8\u7ea7\u8239\u53ea\u7684\u6218\u6597\u529b\u5427\uff01");
                    }
                }

                // After every key the detail image is reloaded for the current row, so row 2 loads
                // /boatInfo22.png.
                if (this.shopIndex < 4) {
                    this.boatDetailImage = Util.loadImage("/boatInfo" + this.shopIndex + "2.png");
                    break;
                }

                if (this.shopIndex < 7 && this.shopIndex >= 4) {
                    this.boatDetailImage = Util.loadImage("/diverinfo" + (this.shopIndex - 4) + "2.png");
                    break;
                }

                this.boatDetailImage = Util.loadImage("/toolInfo" + (this.shopIndex - 6) + ".png");
                break;
            case 10:
                // Key 10 opens the map menu (state 29) and loads both menu strips it needs.
                // Confirm or key 9 starts the stage under the pointer.
                if (Device.checkKey(10, true)) {
                    this.sysMenuIndex = 0;
                    this.sysMenuImage = Util.loadImage("/sysMenu.png");
                    this.sysMenuShopImage = Util.loadImage("/sysMenuShop.png");
                    this.state = 29;
                    break;
                }

                if (!isConfirmKey() && !Device.checkKey(9, true)) {
                    break;
                }

                this.startStage(this.mapIndex);
                break;
            case 11:
                if (Device.checkKey(10, true)) {
                    this.loadMenuImages();
                    break;
                }

                // Left and right flip between the two characters, and key 10 goes back to the main
                // menu.
                if (isLeftKey()) {
                    --this.playerIndex;
                    if (this.playerIndex < 0) {
                        this.playerIndex = 1;
                    }
                    break;
                }

                if (isRightKey()) {
                    ++this.playerIndex;
                    if (this.playerIndex >= 2) {
                        this.playerIndex = 0;
                    }
                    break;
                }

                if (!isConfirmKey() && !Device.checkKey(9, true)) {
                    break;
                }

                // Confirming fixes the character, restarts progress at stage 0, saves and shows
                // the story page for index 1. Key 10 on that page opens the map.
                this.playerType = this.playerIndex;
                this.unlockedStage = 0;
                this.saveRecord();
                this.showStory(1);
                break;
            case 13:
                // Either key 10 or confirm leaves the time-over banner for the result text.
                if (!Device.checkKey(10, true) && !isConfirmKey()) {
                    break;
                }

                this.showStageResult();
                break;
            case 14:
                if (!Device.checkKey(10, true) && !isConfirmKey()) {
                    break;
                }

                this.textBox = null;
                // Results lead on by stage. After the tutorial, progress is reset and the player
                // choice opens. After survival, the main menu opens and the round is reset. A
                // failed stage goes to the shop. Clearing stage 9 shows the ending. Any other
                // cleared stage goes to the shop.
                if (this.stage == 10) {
                    if (this.menuBgImage == null) {
                        this.menuBgImage = Util.loadImage("/menubg.png");
                    }

                    this.resetProgress();
                    this.loadPlayerImages();
                    break;
                }

                if (this.stage == 11) {
                    this.leaveStage(2);
                    this.survivalRound = 1;
                    break;
                }

                if (this.score < this.goal) {
                    this.leaveStage(1);
                    break;
                }

                if (this.stage == 9) {
                    this.showEnding();
                    break;
                }

                this.leaveStage(1);
                break;
            case 15:
                // In the quit confirmation, confirm or key 9 unloads toward the menu, and key 10
                // returns to the in-game menu.
                if (!isConfirmKey() && !Device.checkKey(9, true)) {
                    if (Device.checkKey(10, true)) {
                        this.sysMenuIndex = 0;
                        this.state = 6;
                    }
                    break;
                }

                this.leaveStage(2);
                break;
            case 16:
                // Both new-game confirmations (16 asked from the menu, 17 offered because no
                // record exists) reset the saved game and open the player choice. Key 10 goes back
                // to the main menu.
                if (!isConfirmKey() && !Device.checkKey(9, true)) {
                    if (Device.checkKey(10, true)) {
                        this.textBox = null;
                        this.state = 3;
                    }
                    break;
                }

                this.resetGame();
                this.loadPlayerImages();
                break;
            case 17:
                if (!isConfirmKey() && !Device.checkKey(9, true)) {
                    if (Device.checkKey(10, true)) {
                        this.textBox = null;
                        this.state = 3;
                    }
                    break;
                }

                this.resetGame();
                this.loadPlayerImages();
                break;
            case 18:
                if (Device.checkKey(10, true)) {
                    this.state = 11;
                    break;
                }

                if (isLeftKey() || isRightKey() || !isConfirmKey() && !Device.checkKey(9, true)) {
                    break;
                }

                this.state = 11;
                break;
            case 21:
                if (Device.checkKey(10, true)) {
                    // Key 10 leaves the story. Story 0 starts the tutorial stage with three
                    // magnets, and story 1 opens the map.
                    if (this.storyIndex == 0) {
                        this.magnets = 3;
                        this.startStage(10);
                        break;
                    }

                    if (this.storyIndex == 1) {
                        this.loadMapImages();
                    }
                }
                break;
            case 27:
                if (Device.checkKey(10, true)) {
                    // Leaving the ending clears the unlock flag, so drawState stops unlocking
                    // survival on every repaint.
                    this.survivalJustUnlocked = false;
                    this.leaveStage(2);
                }
                break;
            case 29:
                // In the map menu, key 10 goes back to the map. Its five rows wrap.
                if (Device.checkKey(10, true)) {
                    this.state = 10;
                    break;
                }

                if (isUpKey()) {
                    --this.sysMenuIndex;
                    if (this.sysMenuIndex < 0) {
                        this.sysMenuIndex = 4;
                    }
                    break;
                }

                if (isDownKey()) {
                    ++this.sysMenuIndex;
                    if (this.sysMenuIndex >= 5) {
                        this.sysMenuIndex = 0;
                    }
                    break;
                }

                if (!isConfirmKey() && !Device.checkKey(9, true)) {
                    break;
                }

                // Rows are resume map, shop, sound, help and main menu. The main menu row runs
                // loadTitleImages and then loadMenuImages, which leaves state at 3 and restarts
                // the menu music.
                switch (this.sysMenuIndex) {
                    case 0:
                        this.state = 10;
                        break;
                    case 1:
                        this.loadShopImages();
                        break;
                    case 2:
                        this.setSound(!this.soundOn);
                        break;
                    case 3:
                        this.textBox = new TextBox("\u6e38\u620f\u5e2e\u52a9\n\n\u79fb\u52a8\uff1a\u5de6\u53f3\u952e/4\u30016\u952e\n\u63a7\u5236\u9c7c\u94a9\uff1a\u786e\u5b9a\u952e\u6216\u4e0b\u952e/5\u30018\u952e\n\u4ea4\u4ed8\u6355\u83b7\u7269\uff1a1\u952e\n\u78c1\u94c1\uff1a*\u952e\n\u83dc\u5355\uff1a\u5de6\u8f6f\u952e\n\u8fd4\u56de\uff1a\u53f3\u8f6f\u952e\n\n\u6ce8\uff1a\n\u4e0d\u540c\u7b49\u7ea7\u8239\u53ea\u7684\u88c5\u8f7d\u91cf\u548c\u5de5\u4f5c\u80fd\u529b\u90fd\u4e0d\u540c\uff0c\u53ef\u4f7f\u7528\u91d1\u5e01\u5347\u7ea7\n\u5c0f\u5fc3\u6c34\u5e95\u7684\u5371\u9669\u9c7c\u7c7b\n\u628a\u63e1\u597d\u65f6\u673a\u5229\u7528\u9053\u5177",
                                screenWidth - 20, screenHeight - 20 - this.btnBackImage.getHeight(), fontHeight, 2, font);
                        this.returnState = this.state;
                        this.state = 7;
                        break;
                    case 4:
                        this.loadTitleImages();
                        this.loadMenuImages();
                        break;
                    default:
                        break;
                }
                break;
            case 30:
                // Any key leaves the pause screen, restarting the last track if sound is on and
                // restoring the saved screen. Keys are cleared either way.
                if (Device.hasKeyPressed()) {
                    this.resumeMusic();
                    this.state = this.pausedState;
                }

                Device.clearKeys();
                break;
            case 33:
                // Arrow keys page the promo list. The text box is set to null so that drawState
                // builds it again for the new page.
                if (!isUpKey() && !isDownKey() && !isLeftKey() && !isRightKey()) {
                    if (Device.checkKey(9, true)) {
                        // Key 9 opens the address stored in the application property for the
                        // current page and then exits.
                        DoMidlet.openUrl(DoMidlet.instance.getAppProperty(PROMO_URL_KEYS[this.promoIndex]));
                        this.exitGame();
                        break;
                    }

                    if (Device.checkKey(10, true)) {
                        this.exitGame();
                    }
                    break;
                }

                this.textBox = null;
                this.promoIndex = (byte) (++this.promoIndex % 1);
                break;
            case 34:
                // In the exit question, key 9 goes back to the main menu and key 10 exits.
                if (Device.checkKey(9, true)) {
                    this.state = 3;
                    break;
                }

                if (Device.checkKey(10, true)) {
                    this.exitGame();
                }
                break;
            case 42:
                // Key 10 goes back to the menu, and key 9 opens the fixed address and exits.
                if (Device.checkKey(10, true)) {
                    this.state = 3;
                    break;
                }

                if (Device.checkKey(9, true)) {
                    DoMidlet.openUrl("http://portal.example/gamecms/go/jpgd");
                    this.exitGame();
                }
                break;
            case 43:
                if (Device.checkKey(10, true)) {
                    // Leaving the state 43 query with key 10 loads the closing picture into
                    // coverImage and shows it in state 44. Key 9 returns to the menu.
                    try {
                        this.coverImage = Image.createImage("/logo/last.png");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    this.state = 44;
                    break;
                }

                if (Device.checkKey(9, true)) {
                    this.state = 3;
                }
                break;
            case 44:
                if (Device.checkKey(9, true)) {
                    DoMidlet.openUrl("http://portal.example/gamecms/go/jpgd");
                    this.exitGame();
                    break;
                }

                if (Device.checkKey(10, true)) {
                    this.exitGame();
                }
                break;
            default:
                break;
        }
    }

    public void handleKeyHold() {
        // Only key releases matter here. In play, any release stops a moving boat and halts a
        // steered diver, so both move only while a key is held.
        if (!Device.hasKeyReleased()) {
            return;
        }

        if (this.state == 5) {
            if (this.boat.state == 1) {
                this.boat.setState((byte) 0);
            }

            if (this.diver != null && this.diver.state == 1) {
                this.diver.stopped = 1;
            }

            // Keys are cleared after a release in play, so the next frame's input sees only new
            // presses.
            Device.clearKeys();
        }
    }

    public void drawGame(Graphics graphics) {
        Device.fillScreen(graphics, 255);
        // The shake flips sign every painted frame, +amplitude when shakeCount is odd and
        // -amplitude when it is even, so amplitude 2 alternates +2 and -2 until the count runs
        // out.
        if (this.shakeCount > 0) {
            this.shakeX = (-1 + (this.shakeCount & 1) * 2) * this.shakeAmplitude;
            this.shakeY = (-1 + (this.shakeCount & 1) * 2) * this.shakeAmplitude;
            --this.shakeCount;
        } else {
            this.shakeX = 0;
            this.shakeY = 0;
        }

        // The offset is added to the camera fields themselves, so every layer drawn below shifts
        // together. updateCamera zeroes cameraY again and eases cameraX from wherever it ends up.
        this.cameraX += this.shakeX;
        this.cameraY += this.shakeY;
        if (this.bgImage != null) {
            Util.drawImage(graphics, this.bgImage, -this.cameraX, -this.cameraY, 0);
        }

        // The bank sits at world y 110. The bucket is drawn 35 pixels above the bank at world x 0,
        // using its second frame while delivery is possible or under way (boat state 3).
        int bankY = 110 - this.cameraY;
        Util.drawImage(graphics, this.banksideImage, -this.cameraX, bankY, 0);
        int bucketFrame = 0;
        if (this.canDeliver || this.boat.state == 3) {
            bucketFrame = 1;
        }

        Util.drawFrame(graphics, this.bucketImage, bucketFrame, this.bucketImage.getWidth() >> 1, this.bucketImage.getHeight(), 0, -this.cameraX, bankY - 35);
        if (this.waterBackImage != null) {
            int width = this.waterBackImage.getWidth();
            // The back water scrolls left one pixel every two frames and tiles across the screen.
            // screenWidth / width + 1 tiles, plus one more from the inclusive loop, cover partial
            // tiles at both edges: a 100-pixel tile gives 3 and draws 4.
            int scroll = -(Util.frame >> 1) % width;
            int startX = -(this.cameraX - scroll) % width;
            int count = screenWidth / width + 1;
            int waterY = 120;
            for (int i = 0; i <= count; ++i) {
                Util.drawImage(graphics, this.waterBackImage, startX + width * i, waterY - this.cameraY, 0);
            }
        }

        if (this.boat != null) {
            this.boat.draw(graphics, this.cameraX, this.cameraY, 0, 0);
            int fingerY = 60;
            // The blinking finger marks the boat at screen y 60 except while the diver is being
            // steered. In that case the finger is drawn over the diver after the HUD.
            if (this.diver == null || this.diver.state != 1) {
                Util.drawFrame(graphics, this.fingerImage, (Util.frame >> 2) % 2, this.fingerImage.getWidth() / 2, this.fingerImage.getHeight(), 0, this.boat.x - this.cameraX, fingerY);
            }

            // The lifted-fish animation steps through 5 frames and slides from the boat toward
            // screen x 10: a boat at x 50 gives x 50, 40, 30, 20, 10 for frames 0 to 4.
            if (this.boat.state == 3) {
                int boatX = this.boat.x;
                int targetX = 10;
                int frame = (this.boat.animFrame >> 1) % 5;
                Util.drawFrame(graphics, this.fishHandUpImage, frame, this.fishHandUpImage.getWidth() / 5, this.fishHandUpImage.getHeight(), 0, boatX - (boatX - targetX) * frame / 4, handUpY[frame] - this.cameraY);
            }
        }

        // Util.frame & 4 is either 0 or 4, so the hand hint shows for four frames and hides for
        // four, as long as delivery is possible.
        if (this.canDeliver && (Util.frame & 4) < 2) {
            Device.resetClip(graphics);
            Util.drawImage(graphics, this.handUpImage, 0, bankY - 25 - this.handUpImage.getHeight(), 0);
        }

        // The magnet animation runs for 30 painted frames after a magnet use, counted here in the
        // draw path.
        if (this.magnetTimer < 30) {
            ++this.magnetTimer;
            Util.drawFrame(graphics, this.magnetImage, (Util.frame >> 2) % 4, this.magnetImage.getWidth() / 4, this.magnetImage.getHeight(), 0, this.boat.x - this.cameraX - 5, this.boat.y - this.cameraY + 15);
        }

        // All blast spots animate together over six painted frames, showing the three-frame sprite
        // two frames each, and are then cleared at once.
        int size = this.blasts.size();
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                Spot spot = (Spot) this.blasts.elementAt(i);
                Util.drawFrame(graphics, this.bubble2Image, (this.blastFrame >> 1) % 3, this.bubble2Image.getWidth() / 3, this.bubble2Image.getHeight(), 0, spot.x, spot.y);
            }

            ++this.blastFrame;
            if (this.blastFrame == 6) {
                this.blasts.removeAllElements();
                this.blastFrame = 0;
            }
        }

        for (int i = 0; i < this.bones.size(); ++i) {
            Bones bone = (Bones) this.bones.elementAt(i);
            // Bones show only after the first 10 of their 50 updates, and blink by skipping every
            // third two-frame phase. Fish that swam left are drawn mirrored.
            if (bone.timer > 0 && bone.timer < 40 && (Util.frame >> 1) % 3 != 0) {
                if (bone.direction == 3) {
                    Util.drawImage(graphics, this.fishBonesImage, bone.x - this.cameraX, bone.y - this.cameraY, 0);
                } else {
                    Util.drawImage(graphics, this.fishBonesImage, bone.x - this.cameraX, bone.y - this.cameraY, Sprite.TRANS_MIRROR);
                }
            }
        }

        // Fish are drawn between the back and front water layers, so they appear under the
        // surface.
        this.drawFishes(graphics);
        if (this.waterFrontImage != null) {
            int waterY = 130;
            int width = this.waterFrontImage.getWidth();
            // The front water scrolls one pixel per frame, twice as fast as the back layer, and
            // bobs by the WAVE_OFFSETS table to give depth.
            int scroll = -Util.frame % width;
            int startX = -(this.cameraX - scroll) % width;
            int count = screenWidth / width + 1;
            for (int i = 0; i <= count; ++i) {
                Util.drawImage(graphics, this.waterFrontImage, startX + width * i, waterY + WAVE_OFFSETS[(Util.frame >> 1) % WAVE_OFFSETS.length] - this.cameraY, 0);
            }
        }

        this.drawBubbles(graphics);
        if (this.currentProp != null) {
            this.currentProp.draw(graphics, this.cameraX, this.cameraY, 0, 0);
        }

        for (int i = 0; i < 2; ++i) {
            Util.drawImage(graphics, this.objImages[i], this.objX[i] - this.cameraX, screenHeight - this.objImages[i].getHeight(), 0);
        }

        // The clip is reset before the overlays so that the diver, HUD, popups and button are not
        // cut off by a clip left over from the world layers.
        Device.resetClip(graphics);
        this.drawDiver(graphics);
        this.drawHud(graphics);
        this.drawEffects(graphics);
        this.drawMenuButton(graphics);
        if (this.diver != null && this.diver.state == 1) {
            Util.drawFrame(graphics, this.fingerImage, (Util.frame >> 2) % 2, this.fingerImage.getWidth() / 2, this.fingerImage.getHeight(), 0, this.diver.x - this.cameraX + 25, this.diver.y - this.cameraY - 20);
        }

        // Tutorial tips are drawn centred at y 150 and hidden one phase in four to blink. Step 4
        // also bobs the map pointer near the bottom right.
        if (this.stage == 10) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            int tipY = 150;
            switch (this.tutorialStep) {
                case 1:
                    if (this.sharkNear && (Util.frame >> 2) % 4 != 3) {
                        graphics.drawImage(this.tipImages[0], 120, tipY, Graphics.TOP | Graphics.HCENTER);
                    }
                    break;
                case 2:
                    if (this.sharkNear && (Util.frame >> 2) % 4 != 3) {
                        Device.resetClip(graphics);
                        graphics.drawImage(this.tipImages[1], 120, tipY, Graphics.TOP | Graphics.HCENTER);
                    }
                    break;
                case 4:
                    if ((Util.frame >> 2) % 4 != 3) {
                        graphics.drawImage(this.tipImages[2], 120, tipY, Graphics.TOP | Graphics.HCENTER);
                    }

                    Util.drawImage(graphics, this.mapPointerImage, 200, 272 - ((Util.frame >> 2) % 3 << 1), 0);
                    break;
                case 6:
                    if ((Util.frame >> 2) % 4 != 3) {
                        graphics.drawImage(this.tipImages[5], 120, tipY, Graphics.TOP | Graphics.HCENTER);
                    }
                    break;
                default:
                    break;
            }
        }

        // When the boat is full and not already at the bank or delivering, the map pointer turned
        // 90 degrees bobs at the left edge. The tutorial also shows a blinking tip, unless the
        // diver is being steered.
        if (this.boat.catchCount >= this.boat.capacity && !this.canDeliver && !this.delivered && (!this.sharkNear || this.tutorialStep != 2) && this.tutorialStep != 4 && this.tutorialStep != 6) {
            if (this.diver != null) {
                if (this.diver.state != 1 && this.stage == 10 && (Util.frame >> 2) % 4 != 3) {
                    graphics.setClip(0, 150, screenWidth, 40);
                    graphics.drawImage(this.tipImages[6], 120, 150, Graphics.TOP | Graphics.HCENTER);
                }
            } else if (this.stage == 10 && (Util.frame >> 2) % 4 != 3) {
                graphics.setClip(0, 150, screenWidth, 40);
                graphics.drawImage(this.tipImages[6], 120, 150, Graphics.TOP | Graphics.HCENTER);
            }

            Util.drawImage(graphics, this.mapPointerImage, 5 - (Util.frame >> 2) % 3, 50, Sprite.TRANS_ROT90);
        }

        if (this.stage == 11) {
            // In survival the round label is centred with a 10-pixel shift. For rounds of 10 and
            // above, the label's first and last thirds are drawn apart to leave room for two
            // digits.
            int labelX = (screenWidth - this.stageLabelImage.getWidth() >> 1) + 10;
            int labelY = 33;
            if (this.survivalRound < 10) {
                Util.drawImage(graphics, this.stageLabelImage, labelX, labelY, 0);
                Util.drawNumber(graphics, this.numFont1, String.valueOf(this.survivalRound), labelX + this.stageLabelImage.getWidth() / 3 + 5, labelY + 2, this.numFont1.getWidth() / 10, 0);
            } else {
                Util.drawFrame(graphics, this.stageLabelImage, 0, this.stageLabelImage.getWidth() / 3, this.stageLabelImage.getHeight(), 0, labelX, 33);
                Util.drawFrame(graphics, this.stageLabelImage, 2, this.stageLabelImage.getWidth() / 3, this.stageLabelImage.getHeight(), 0, labelX + 10 + this.stageLabelImage.getWidth() * 2 / 3, labelY);
                Util.drawNumber(graphics, this.numFont1, String.valueOf(this.survivalRound), labelX + this.stageLabelImage.getWidth() / 3 + 2, labelY + 2, this.numFont1.getWidth() / 10, 0);
            }
        }
    }

    public void drawOkButton(Graphics graphics) {
        Util.drawImage(graphics, this.btnOkImage, 0, screenHeight - this.btnOkImage.getHeight(), 0);
    }

    public void drawBackButton(Graphics graphics) {
        Util.drawImage(graphics, this.btnBackImage, screenWidth - this.btnBackImage.getWidth(), screenHeight - this.btnBackImage.getHeight(), 0);
    }

    public void drawMenuButton(Graphics graphics) {
        Util.drawImage(graphics, this.btnMenuImage, 0, screenHeight - this.btnMenuImage.getHeight(), 0);
    }

    public void drawHud(Graphics graphics) {
        int left = 0;
        int top = 0;
        Util.drawImage(graphics, this.barImage, left, top, 0);
        int scoreX = left + 5;
        // The score icon and digits are centred vertically in the bar. The number sheet is passed
        // a tenth of its width as the glyph cell width, so it holds ten equal cells.
        int scoreY = top + (this.barImage.getHeight() - this.scoreImage.getHeight() >> 1);
        Util.drawImage(graphics, this.scoreImage, scoreX, scoreY, 0);
        int scoreNumX = scoreX + this.scoreImage.getWidth() + 3;
        int numY = top + (this.barImage.getHeight() - this.numFont1.getHeight() >> 1);
        Util.drawNumber(graphics, this.numFont1, String.valueOf(this.score), scoreNumX, numY, this.numFont1.getWidth() / 10, 0);
        int goalX = left + (this.barImage.getWidth() - this.goalImage.getWidth() >> 1);
        int goalY = top + (this.barImage.getHeight() - this.goalImage.getHeight() >> 1);
        Util.drawImage(graphics, this.goalImage, goalX, goalY, 0);
        int goalNumX = goalX + this.goalImage.getWidth() + 3;
        Util.drawNumber(graphics, this.numFont1, String.valueOf(this.goal), goalNumX, numY, this.numFont1.getWidth() / 10, 0);
        int clockX = left + this.barImage.getWidth() - this.clockImage.getWidth() - 5;
        int clockY = top;
        // The clock angle is the share of time left in degrees: 1200 of 2400 frames gives 180.
        int angle = this.timeLeft * 360 / this.totalTime;
        Device.resetClip(graphics);
        graphics.setColor(16777215);
        int diameter = 32;
        int offsetX = 3;
        int offsetY = 5;
        // A full disc is drawn first, then the remaining-time arc from 90 degrees over it. The
        // colour changes as the time left drops below 3/4, 1/2 and 1/4. For example 1000 of 2400
        // frames is under half but over a quarter.
        graphics.fillArc(clockX + offsetX, clockY + offsetY, diameter, diameter, 0, 360);
        if (angle > 0) {
            if (this.timeLeft * 4 > this.totalTime * 3) {
                graphics.setColor(5994752);
            } else if (this.timeLeft * 2 > this.totalTime) {
                graphics.setColor(14869082);
            } else if (this.timeLeft * 4 > this.totalTime) {
                graphics.setColor(14385920);
            } else {
                graphics.setColor(14365696);
            }

            graphics.fillArc(clockX + offsetX, clockY + offsetY, diameter, diameter, 90, angle);
        }

        Util.drawImage(graphics, this.clockImage, clockX, clockY, 0);
        int goldX = left;
        int goldY = top + this.barImage.getHeight();
        Util.drawImage(graphics, this.goldBarImage, goldX, goldY, 0);
        // The gold digits start 47 pixels into the gold bar. The magnet icon and count go on the
        // line below, with the count at x 80.
        int goldNumX = goldX + 47;
        int goldNumY = goldY + (this.goldBarImage.getHeight() - this.numFont2.getHeight() >> 1);
        Util.drawNumber(graphics, this.numFont2, String.valueOf(this.gold), goldNumX, goldNumY, this.numFont2.getWidth() / 10, 0);
        Util.drawImage(graphics, this.magnetTipImage, 5, goldNumY + this.numFont2.getHeight() + 2, 0);
        Util.drawNumber(graphics, this.numFont2, String.valueOf(this.magnets), 80, goldNumY + this.numFont2.getHeight() + 5, this.numFont2.getWidth() / 10, 0);
    }

    public void drawShop(Graphics graphics) {
        if (this.shopImage == null) {
            return;
        }

        int left = 0;
        int top = 0;
        Util.drawImage(graphics, this.shopImage, left, top, 0);
        Util.drawImage(graphics, this.barImage, left, top, 0);
        int goldX = left + 8;
        int goldY = top + (this.barImage.getHeight() - this.goldGetImage.getHeight() >> 1);
        Util.drawImage(graphics, this.goldGetImage, goldX, goldY, 0);
        int numX = goldX + this.goldGetImage.getWidth() + 3;
        int numY = top + (this.barImage.getHeight() - this.numFont1.getHeight() >> 1);
        Util.drawNumber(graphics, this.numFont1, String.valueOf(this.gold), numX, numY, this.numFont1.getWidth() / 10, 0);
        // The block of four rows plus the 45-pixel detail panel, each followed by a 5-pixel gap,
        // is centred vertically between the top bar and the buy button.
        int listHeight = 0;
        int detailHeight = 45;
        int gap = 5;
        for (int i = 0; i < 4; ++i) {
            listHeight = listHeight + this.boatInfoImages[i][0].getHeight() + gap;
        }

        int totalHeight = listHeight + (detailHeight + gap);
        int itemX = 2;
        int itemY = this.barImage.getHeight() + (screenHeight - this.barImage.getHeight() - this.btnBuyImage.getHeight() - totalHeight >> 1);
        // Rows up to and including the selection are drawn above the detail panel. The selected
        // row alternates its highlighted image every two frames, and owned boats get the bought
        // badge.
        for (int i = 0; i <= this.shopIndex; ++i) {
            Image[][] images = null;
            int row = i;
            if (row < 4) {
                images = this.boatInfoImages;
                row = i;
            }

            if (this.shopIndex < 7) {
                if (i == this.shopIndex && Util.frame % 4 < 2) {
                    Util.drawImage(graphics, images[row][1], itemX, itemY, 0);
                } else {
                    Util.drawImage(graphics, images[row][0], itemX, itemY, 0);
                }

                if (i <= this.boatLevel) {
                    Util.drawImage(graphics, this.boughtImage, itemX + images[row][0].getWidth() - this.boughtImage.getWidth() - 10,
                            itemY + (images[row][0].getHeight() - this.boughtImage.getHeight() >> 1), 0);
                }
            }

            itemY += images[row][0].getHeight() + gap;
        }

        // The detail panel is shaded and shows the selected boat's description, centred vertically
        // in the 45 pixels.
        Util.fillShade(graphics, -2013265920, left, itemY, screenWidth, detailHeight);
        int detailX = itemX + 4;
        int detailY = itemY + (detailHeight - this.boatDetailImage.getHeight() >> 1);
        Util.drawImage(graphics, this.boatDetailImage, detailX, detailY, 0);
        int nextY = itemY + (detailHeight + gap);
        // Rows after the selection continue below the detail panel, so the panel always sits
        // directly under the selected row.
        for (int i = this.shopIndex + 1; i < 4; ++i) {
            Image[][] images = null;
            int row = i;
            if (row < 4) {
                images = this.boatInfoImages;
                row = i;
            } else if (row < 7 && row >= 4) {
                images = this.diverInfoImages;
                row = i - 4;
            }

            Util.drawImage(graphics, images[row][0], itemX, nextY, 0);
            if (i <= this.boatLevel) {
                Util.drawImage(graphics, this.boughtImage, itemX + images[row][0].getWidth() - this.boughtImage.getWidth() - 10,
                        nextY + (images[row][0].getHeight() - this.boughtImage.getHeight() >> 1), 0);
            }

            nextY += images[row][0].getHeight() + gap;
        }

        Util.drawImage(graphics, this.btnBuyImage, 0, screenHeight - this.btnBuyImage.getHeight(), 0);
        this.drawBackButton(graphics);
    }

    public void drawMap(Graphics graphics) {
        if (this.mapBgImage == null) {
            return;
        }

        int left = 0;
        int top = 0;
        int scale = 10;
        Util.drawImage(graphics, this.mapBgImage, 0, 0, 0);
        // Unlocked stage pictures are drawn from the highest down to 0, so lower stages are
        // painted over higher ones where they overlap. scale is 10, so the table coordinates are
        // used unchanged.
        for (int stageIndex = this.unlockedStage; stageIndex >= 0; --stageIndex) {
            Util.drawImage(graphics, this.mapImages[stageIndex], left + MAP_X[stageIndex] * scale / 10, top + MAP_Y[stageIndex] * scale / 10, 0);
        }

        int pointerX = left + POINTER_X[this.mapIndex] * scale / 10 - (this.mapPointerImage.getWidth() >> 1);
        int pointerY = top + POINTER_Y[this.mapIndex] * scale / 10 - this.mapPointerImage.getHeight();
        Util.drawImage(graphics, this.mapPointerImage, pointerX, pointerY, 0);
        Util.drawImage(graphics, this.btnIntoImage, 0, screenHeight - this.btnMenuImage.getHeight(), 0);
        Util.drawImage(graphics, this.btnMenuImage, screenWidth - this.btnMenuImage.getWidth(), screenHeight - this.btnMenuImage.getHeight(), 0);
    }

    public void drawSysMenu(Graphics graphics) {
        int rowHeight = 28;
        // The in-game menu has four 28-pixel rows centred vertically. The text strip has five
        // frames, so its height is split in five.
        int top = screenHeight - rowHeight * 4 >> 1;
        int width = this.sysMenuImage.getWidth();
        int itemHeight = this.sysMenuImage.getHeight() / 5;
        int textX = screenWidth - width >> 1;
        int bgWidth = this.itemBgImage.getWidth();
        int bgHeight = this.itemBgImage.getHeight();
        int bgX = screenWidth - bgWidth >> 1;
        for (int row = 0; row < 4; ++row) {
            int rowY = top + rowHeight * row;
            if (row == this.sysMenuIndex) {
                Util.drawImage(graphics, this.itemSelImage, bgX, rowY + (rowHeight - bgHeight >> 1), 0);
            } else {
                Util.drawImage(graphics, this.itemBgImage, bgX, rowY + (rowHeight - bgHeight >> 1), 0);
            }

            int textY = rowY + (rowHeight - itemHeight >> 1);
            // the sys menu strip has no entry for the shop here, so skip frame 1
            int frame = row;
            if (row > 0) {
                frame = row + 1;
            }

            Util.drawFrame(graphics, this.sysMenuImage, frame, width, itemHeight, 0, textX, textY);
            // The sound row shows the switch's first half when sound is on and its second half
            // when it is off.
            if (row == 1) {
                int onOff = 1;
                if (this.soundOn) {
                    onOff = 0;
                }

                Util.drawFrame(graphics, this.onOffImage, onOff, this.onOffImage.getWidth() >> 1, this.onOffImage.getHeight(), 0, textX + (width >> 1), textY);
            }
        }
    }

    public void drawState(Graphics graphics) {
        switch (this.state) {
            case 0:
                Util.drawImage(graphics, this.menuBgImage, 0, 0, 0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                this.drawBubbles(graphics);
                Util.fillShade(graphics, -2013265920, 0, 0, screenWidth, screenHeight);
                Util.drawString(graphics, "\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f",
                        screenWidth - font.stringWidth("\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f") >> 1, screenHeight * 2 / 5, 16776960, 0);
                Util.drawText(graphics, "\u662f", 5, screenHeight - fontHeight - 5, 16777215, 0, 1);
                Util.drawText(graphics, "\u5426", screenWidth - font.stringWidth("\u5426") - 5, screenHeight - fontHeight - 5, 16777215, 0, 1);
                break;
            case 1:
                // The logo screens return early after drawing their own message and marquee, so
                // they skip the shared tail below.
                switch (this.introStep) {
                    case 1:
                    case 2:
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(this.gameLogoImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                        this.drawMessage(graphics);
                        this.drawMarquee(graphics);
                        return;
                    case 3:
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(this.gameLogoImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                        graphics.drawImage(this.soundAskImage, screenWidth / 2, screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
                        this.drawMessage(graphics);
                        this.drawMarquee(graphics);
                        return;
                    case 4:
                        this.drawLogo(graphics);
                        this.drawMessage(graphics);
                        this.drawMarquee(graphics);
                        return;
                    default:
                        this.drawMessage(graphics);
                        this.drawMarquee(graphics);
                        return;
                }
            case 2:
                if (this.coverImage != null) {
                    Util.drawImage(graphics, this.coverImage, 0, 0, 0);
                }

                Util.drawText(graphics, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed...",
                        screenWidth - font.stringWidth("\u6309\u4efb\u610f\u952e\u7ee7\u7eed...") >> 1, screenHeight - fontHeight - 5, 16777215, 0, 1);
                break;
            case 3:
                if (this.menuBgImage != null) {
                    Util.drawImage(graphics, this.menuBgImage, 0, 0, 0);
                }

                this.drawBubbles(graphics);
                this.drawMainMenu(graphics);
                this.drawOkButton(graphics);
                this.drawBackButton(graphics);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                break;
            case 5:
            case 6:
            case 12:
            case 13:
            case 14:
            case 15:
                this.drawGame(graphics);
                // The play states all draw the game first, then their own overlay: the blinking
                // begin banner, the in-game menu, the time-over banner flashing one frame in four,
                // the result box or the quit confirmation.
                if (this.state == 12) {
                    if (this.beginImage != null && (Util.frame >> 1) % 8 != 3) {
                        Util.drawImage(graphics, this.beginImage, screenWidth - this.beginImage.getWidth() >> 1, screenHeight - this.beginImage.getHeight() >> 1, 0);
                    }
                    break;
                }

                if (this.state == 6) {
                    this.drawSysMenu(graphics);
                    break;
                }

                if (this.state == 13) {
                    if (Util.frame % 4 == 0) {
                        Util.drawImage(graphics, this.timeOverImage, screenWidth - this.timeOverImage.getWidth() >> 1, screenHeight - this.timeOverImage.getHeight() >> 1, 0);
                    }
                    break;
                }

                if (this.state == 14) {
                    if (this.textBox != null) {
                        Device.resetClip(graphics);
                        // The result box is centred in the space above the menu button height,
                        // with a 5-pixel shaded margin around it.
                        int top = screenHeight - this.textBox.getHeight() - this.btnMenuImage.getHeight() >> 1;
                        Util.fillShade(graphics, -2013265920, 0, top - 5, screenWidth, this.textBox.getHeight() + 10);
                        this.textBox.draw(graphics, screenWidth - this.textBox.getWidth() >> 1, top, 16777215, 0, 0);
                    }
                    break;
                }

                if (this.state == 15) {
                    this.drawConfirm(graphics);
                }
                break;
            case 7:
            case 8:
                if (this.menuBgImage != null) {
                    Util.drawImage(graphics, this.menuBgImage, 0, 0, 0);
                }

                // Help opened from the in-game menu draws the frozen game behind the shaded text.
                // Help from the other menus shows only the menu background.
                if (this.returnState == 6) {
                    this.drawGame(graphics);
                }

                Util.fillShade(graphics, -2013265920, 0, 0, screenWidth, screenHeight);
                if (this.textBox != null) {
                    this.textBox.draw(graphics, 10, 10, 16777215, 0, 1);
                }

                this.drawBackButton(graphics);
                break;
            case 9:
                this.drawShop(graphics);
                break;
            case 10:
            case 29:
                this.drawMap(graphics);
                if (this.state == 29) {
                    // The map menu draws five rows over the map. Row 1 uses the separate shop
                    // strip, the other rows use the same frame numbers of the system strip, and
                    // the sound switch sits on row 2.
                    int rowHeight = 28;
                    int top = screenHeight - rowHeight * 5 >> 1;
                    int width = this.sysMenuImage.getWidth();
                    int itemHeight = this.sysMenuImage.getHeight() / 5;
                    int textX = screenWidth - width >> 1;
                    int bgWidth = this.itemBgImage.getWidth();
                    int bgHeight = this.itemBgImage.getHeight();
                    int bgX = screenWidth - bgWidth >> 1;
                    for (int row = 0; row < 5; ++row) {
                        int rowY = top + rowHeight * row;
                        if (row == this.sysMenuIndex) {
                            Util.drawImage(graphics, this.itemSelImage, bgX, rowY + (rowHeight - bgHeight >> 1), 0);
                        } else {
                            Util.drawImage(graphics, this.itemBgImage, bgX, rowY + (rowHeight - bgHeight >> 1), 0);
                        }

                        int textY = rowY + (rowHeight - itemHeight >> 1);
                        if (row == 1) {
                            Util.drawFrame(graphics, this.sysMenuShopImage, 0, width, itemHeight, 0, textX, textY);
                        } else {
                            Util.drawFrame(graphics, this.sysMenuImage, row, width, itemHeight, 0, textX, textY);
                        }

                        if (row == 2) {
                            int onOff = 1;
                            if (this.soundOn) {
                                onOff = 0;
                            }

                            Util.drawFrame(graphics, this.onOffImage, onOff, this.onOffImage.getWidth() >> 1, this.onOffImage.getHeight(), 0, textX + (width >> 1), textY);
                        }
                    }
                }
                break;
            case 11:
                this.drawPlayerChoose(graphics);
                break;
            case 16:
            case 17:
                if (this.menuBgImage != null) {
                    Util.drawImage(graphics, this.menuBgImage, 0, 0, 0);
                }

                this.drawConfirm(graphics);
                break;
            case 18:
                this.drawPlayerChoose(graphics);
                this.drawConfirm(graphics);
                break;
            case 21:
                this.drawStory(graphics);
                break;
            case 22:
            case 31:
            case 35:
                this.drawLoading(graphics);
                break;
            case 27:
                Device.fillScreen(graphics, 0);
                graphics.setColor(-1);
                graphics.drawString("\u606d\u559c\u901a\u5173", 120, 160 - fontHeight - 10, Graphics.TOP | Graphics.HCENTER);
                // Survival is unlocked from the paint path, copying current gold and magnets into
                // the survival slots and saving.
                if (this.survivalJustUnlocked) {
                    this.survivalUnlocked = true;
                    this.survivalGold = this.gold;
                    this.survivalMagnets = this.magnets;
                    this.saveRecord();
                    graphics.drawString("\u751f\u5b58\u6a21\u5f0f\u5df2\u5f00\u542f", 120, 160, Graphics.TOP | Graphics.HCENTER);
                }

                graphics.setColor(16776960);
                graphics.drawString("\u8fd4\u56de\u4e3b\u83dc\u5355", 230, 310, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 30:
                Device.fillScreen(graphics, 0);
                graphics.setColor(-1);
                graphics.drawString("\u6e38\u620f\u4e2d\u65ad", 120, 160 - fontHeight - 5, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("\u6309\u4efb\u610f\u952e\u8fd4\u56de\u6e38\u620f", 120, 160, Graphics.TOP | Graphics.HCENTER);
                break;
            case 32:
                Device.fillScreen(graphics, 0);
                graphics.setColor(-1);
                graphics.drawString("\u7b2c" + (this.unlockedStage + 1) + "\u5173", 120, 106, Graphics.TOP | Graphics.HCENTER);
                break;
            case 33: {
                Device.fillScreen(graphics, 0);
                // The promo image is loaded on first paint and drawn from the next one on. The
                // text box is built the same lazy way, so the text area is empty for one frame.
                if (this.promoImages[this.promoIndex] == null) {
                    this.promoImages[this.promoIndex] = Util.loadImage("/mgi" + this.promoIndex + ".png");
                } else {
                    Util.drawImage(graphics, this.promoImages[this.promoIndex], screenWidth - this.promoImages[this.promoIndex].getWidth() >> 1, 20, 0);
                }

                int top = 110;
                if (this.textBox == null) {
                    this.textBox = new TextBox(PROMO_TEXTS[this.promoIndex], screenWidth - 10, screenHeight - top - (fontHeight + 3) * 3, fontHeight + 3, 1, font);
                } else {
                    graphics.setClip(0, top, screenWidth, screenHeight - top);
                    Util.drawText(graphics, "\u793a\u4f8b\u5de5\u4f5c\u5ba4\u51fa\u54c1",
                            screenWidth - font.stringWidth("\u793a\u4f8b\u5de5\u4f5c\u5ba4\u51fa\u54c1") >> 1, top, -1, 188,
                            1);
                    Util.drawText(graphics, PROMO_TITLES[this.promoIndex], screenWidth - font.stringWidth(PROMO_TITLES[this.promoIndex]) >> 1, top + fontHeight + 3, -1, 188, 1);
                    this.textBox.draw(graphics, 5, top + (fontHeight + 3 << 1), -1, 118, 1);
                }

                // The bottom line is clipped separately and shows the page counter between the two
                // soft key labels.
                graphics.setClip(0, screenHeight - fontHeight - 3, screenWidth, fontHeight + 3);
                Util.drawText(graphics, (this.promoIndex + 1) + " / " + 1,
                        screenWidth - font.stringWidth("1 / 2") >> 1, screenHeight - fontHeight - 3, -1, 188, 1);
                Util.drawText(graphics, "\u514d\u8d39\u4e0b\u8f7d", 3, screenHeight - fontHeight - 3, -1, 188, 1);
                Util.drawText(graphics, "\u9000\u51fa", screenWidth - font.stringWidth("\u9000\u51fa") - 3, screenHeight - fontHeight - 3, -1, 188,
                        1);
                break;
            }
            case 34:
                Device.fillScreen(graphics, 0);
                Util.drawText(graphics, "\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f",
                        screenWidth - font.stringWidth("\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f") >> 1, 160, -1, 188,
                        1);
                Util.drawText(graphics, "\u53d6\u6d88", 3, screenHeight - fontHeight - 3, -1, 188, 1);
                Util.drawText(graphics, "\u9000\u51fa", screenWidth - font.stringWidth("\u9000\u51fa") - 3, screenHeight - fontHeight - 3, -1, 188, 1);
                break;
            case 42: {
                Device.resetClip(graphics);
                Device.fillScreen(graphics, 0);
                graphics.setColor(16777215);
                String[] lines = {"\u786e\u5b9a\u8bbf\u95ee\u6e38\u620f\u9891\u9053",
                        "\u5e76\u9000\u51fa\u6e38\u620f\u5417\uff1f"};
                int top = screenHeight - fontHeight * lines.length >> 1;
                for (int i = 0; i < lines.length; ++i) {
                    graphics.drawString(lines[i], screenWidth - font.stringWidth(lines[i]) >> 1, top + fontHeight * i, Util.textAnchor);
                }

                // Device.isLeftConfirm decides which side the confirm label goes on, so the labels
                // match the soft key that accepts on this device.
                if (Device.isLeftConfirm()) {
                    graphics.drawString("\u786e\u5b9a", 5, screenHeight - fontHeight - 5, Util.textAnchor);
                    String right = "\u8fd4\u56de";
                    graphics.drawString(right, screenWidth - font.stringWidth(right) - 5, screenHeight - fontHeight - 5, Util.textAnchor);
                    break;
                }

                graphics.drawString("\u8fd4\u56de", 5, screenHeight - fontHeight - 5, Util.textAnchor);
                String right = "\u786e\u5b9a";
                graphics.drawString(right, screenWidth - font.stringWidth(right) - 5, screenHeight - fontHeight - 5, Util.textAnchor);
                break;
            }
            case 43: {
                Device.resetClip(graphics);
                Device.fillScreen(graphics, 0);
                graphics.setColor(16777215);
                String[] lines = {"\u662f\u5426\u9000\u51fa\uff1f"};
                int top = screenHeight - fontHeight * lines.length >> 1;
                for (int i = 0; i < lines.length; ++i) {
                    graphics.drawString(lines[i], screenWidth - font.stringWidth(lines[i]) >> 1, top + fontHeight * i, Util.textAnchor);
                }

                if (Device.isLeftConfirm()) {
                    graphics.drawString("\u5426", 5, screenHeight - fontHeight - 5, Util.textAnchor);
                    String right = "\u662f";
                    graphics.drawString(right, screenWidth - font.stringWidth(right) - 5, screenHeight - fontHeight - 5, Util.textAnchor);
                    break;
                }

                graphics.drawString("\u662f", 5, screenHeight - fontHeight - 5, Util.textAnchor);
                String right = "\u5426";
                graphics.drawString(right, screenWidth - font.stringWidth(right) - 5, screenHeight - fontHeight - 5, Util.textAnchor);
                break;
            }
            case 44: {
                Device.resetClip(graphics);
                Device.fillScreen(graphics, 0);
                if (this.coverImage != null) {
                    Util.drawImage(graphics, this.coverImage, screenWidth - this.coverImage.getWidth() >> 1, screenHeight - this.coverImage.getHeight() >> 1, 0);
                }

                Device.resetClip(graphics);
                graphics.setColor(16777215);
                String[] lines = {"\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", "\u5c3d\u5728\u6e38\u620f\u9891\u9053",
                        "wap.games.example"};
                int top = screenHeight - fontHeight * lines.length >> 1;
                for (int i = 0; i < lines.length; ++i) {
                    graphics.drawString(lines[i], screenWidth - font.stringWidth(lines[i]) >> 1, top + fontHeight * i, Util.textAnchor);
                }

                if (Device.isLeftConfirm()) {
                    graphics.drawString("\u786e\u5b9a", 5, screenHeight - fontHeight - 5, Util.textAnchor);
                    String right = "\u9000\u51fa";
                    graphics.drawString(right, screenWidth - font.stringWidth(right) - 5, screenHeight - fontHeight - 5, Util.textAnchor);
                    break;
                }

                graphics.drawString("\u9000\u51fa", 5, screenHeight - fontHeight - 5, Util.textAnchor);
                String right = "\u786e\u5b9a";
                graphics.drawString(right, screenWidth - font.stringWidth(right) - 5, screenHeight - fontHeight - 5, Util.textAnchor);
                break;
            }
            default:
                break;
        }

        // Every screen that reaches the end of the switch gets the message box and marquee drawn
        // on top.
        this.drawMessage(graphics);
        this.drawMarquee(graphics);
    }

    private void drawPlayerChoose(Graphics graphics) {
        if (this.menuBgImage != null) {
            Util.drawImage(graphics, this.menuBgImage, 0, 0, 0);
        }

        Util.drawImage(graphics, this.playerChooseImage, screenWidth - this.playerChooseImage.getWidth() >> 1, 30, 0);
        // Each player sheet is split in two frames. Choosing player 1 swaps which frame each side
        // shows, and so marks the selection.
        int frameWidth = this.playerImages[0].getWidth() >> 1;
        int frameHeight = this.playerImages[0].getHeight();
        int marginX = 30;
        int top = 120;
        int leftFrame = 0;
        int rightFrame = 1;
        if (this.playerIndex == 1) {
            leftFrame = 1;
            rightFrame = 0;
        }

        Util.drawFrame(graphics, this.playerImages[0], leftFrame, frameWidth, frameHeight, 0, marginX, top);
        Util.drawFrame(graphics, this.playerImages[1], rightFrame, frameWidth, frameHeight, 0, screenWidth - frameWidth - marginX, top);
        Util.drawImage(graphics, this.maleImage, marginX - 12, top + 60, 0);
        Util.drawImage(graphics, this.femaleImage, screenWidth - frameWidth - marginX - 12, top + 60, 0);
        this.drawOkButton(graphics);
        this.drawBackButton(graphics);
    }

    private void drawMainMenu(Graphics graphics) {
        int rowHeight = 28;
        int top = screenHeight - rowHeight * 7 >> 1;
        int width = this.menuImage.getWidth();
        int itemHeight = this.menuImage.getHeight() / 7;
        int textX = screenWidth - width >> 1;
        int bgWidth = this.itemBgImage.getWidth();
        int bgHeight = this.itemBgImage.getHeight();
        int bgX = screenWidth - bgWidth >> 1;
        for (int row = 0; row < 7; ++row) {
            int rowY = top + rowHeight * row;
            // The locked survival row is greyed out unless it is the selected row, which always
            // gets the selection background.
            if (row == this.menuIndex) {
                Util.drawImage(graphics, this.itemSelImage, bgX, rowY + (rowHeight - bgHeight >> 1), 0);
            } else if (row == 2 && !this.survivalUnlocked) {
                Util.drawImage(graphics, this.itemDisabledImage, bgX, rowY + (rowHeight - bgHeight >> 1), 0);
            } else {
                Util.drawImage(graphics, this.itemBgImage, bgX, rowY + (rowHeight - bgHeight >> 1), 0);
            }

            int textY = rowY + (rowHeight - itemHeight >> 1);
            Util.drawFrame(graphics, this.menuImage, row, width, itemHeight, 0, textX, textY);
            if (row == 4) {
                int onOff = 1;
                if (this.soundOn) {
                    onOff = 0;
                }

                Util.drawFrame(graphics, this.onOffImage, onOff, this.onOffImage.getWidth() >> 1, this.onOffImage.getHeight(), 0, textX + (width >> 1), textY);
            }
        }
    }

    public void showMessage(String text) {
        // The scroll speed is a tenth of the font height, but at least 1. The box is a third of
        // the screen high, but at least four lines plus 5: a 16-pixel font gives speed 1 and
        // height 106.
        int speed = font.getHeight() / 10;
        if (speed == 0) {
            speed = 1;
        }

        int height = screenHeight / 3;
        if (height < (fontHeight << 2) + 5) {
            height = (fontHeight << 2) + 5;
        }

        this.messageBox = new TextBox(text, screenWidth - 40, height, font.getHeight(), speed, font);
    }

    public void drawMessage(Graphics graphics) {
        if (this.messageBox != null) {
            // The message sits 20 pixels above the screen centre on a panel padded 10 pixels
            // sideways and 5 vertically.
            int x = screenWidth - this.messageBox.getWidth() >> 1;
            int y = (screenHeight - this.messageBox.getHeight() >> 1) - 20;
            Util.drawPanel(graphics, this.panelImage, x - 10, y - 5, this.messageBox.getWidth() + 20, this.messageBox.getHeight() + 10, 112624);
            Device.resetClip(graphics);
            this.messageBox.draw(graphics, x, y, 16776960, 0, 0);
        }
    }

    public void showMarquee(String text) {
        // A running marquee is never replaced, so the first notice wins until it finishes.
        if (this.marquee != null) {
            return;
        }

        this.marquee = new Marquee(text, screenWidth - 10, 4);
        this.marquee.layout();
        this.marquee.start();
    }

    public void drawMarquee(Graphics graphics) {
        if (this.marquee != null) {
            // The marquee line sits just above the OK button on a shaded strip 2 pixels taller
            // than the text on each side.
            int y = screenHeight - this.btnOkImage.getHeight() - fontHeight - 5;
            Util.fillShade(graphics, -2013265920, 0, y - 2, screenWidth, fontHeight + 4);
            this.marquee.draw(graphics, 5, y, 16777215, 0, 1);
        }
    }

    public void showConfirm(String text) {
        int speed = font.getHeight() / 10;
        if (speed == 0) {
            speed = 1;
        }

        // Confirm dialogs use textBox, not messageBox, so they block nothing by themselves. Only
        // the state that called this reads the keys and draws the box.
        this.textBox = new TextBox(text, screenWidth - 40, screenHeight / 3, fontHeight, speed, font);
    }

    public void drawConfirm(Graphics graphics) {
        if (this.textBox != null) {
            Device.resetClip(graphics);
            Util.fillShade(graphics, -2013265920, 0, 0, screenWidth, screenHeight);
            int x = screenWidth - this.textBox.getWidth() >> 1;
            int y = (screenHeight - this.textBox.getHeight() >> 1) - 20;
            Util.drawPanel(graphics, this.panelImage, x - 10, y - 5, this.textBox.getWidth() + 20, this.textBox.getHeight() + 10, 112624);
            this.textBox.draw(graphics, x, y, 16776960, 0, 0);
            this.drawOkButton(graphics);
            this.drawBackButton(graphics);
        }
    }

    protected void paint(Graphics graphics) {
        // The clip is reset and the font set before every paint, because draw methods leave custom
        // clips behind.
        Device.resetClip(graphics);
        graphics.setFont(font);
        // Drawing exceptions are swallowed so that a screen whose images are still loading does
        // not break the paint call.
        try {
            this.drawState(graphics);
        } catch (Exception e1) {
        }

        graphics.drawString(String.valueOf(Runtime.getRuntime().freeMemory()), 0, -50, 0);
    }

    protected void keyPressed(int keyCode) {
        // While a reload runs, presses are dropped here before they reach Device, so no input is
        // queued for the resumed stage.
        if (this.inputLocked) {
            return;
        }

        Device.onKeyPressed(keyCode);
        Device.onKeyEvent();
    }

    protected void keyReleased(int keyCode) {
        Device.onKeyReleased(keyCode);
        // Releasing any key resets the shared hold timer.
        keyHoldTime = 0;
    }

    /**
     * Each direction and the confirm action accept either of two Device key codes.
     */
    public static boolean isConfirmKey() {
        return Device.checkKey(4, true) || Device.checkKey(16, true);
    }

    public static boolean isUpKey() {
        return Device.checkKey(0, true) || Device.checkKey(13, true);
    }

    public static boolean isDownKey() {
        return Device.checkKey(1, true) || Device.checkKey(19, true);
    }

    public static boolean isLeftKey() {
        return Device.checkKey(2, true) || Device.checkKey(15, true);
    }

    public static boolean isRightKey() {
        return Device.checkKey(3, true) || Device.checkKey(17, true);
    }

    public void playMusic(String musicPath, boolean loop) {
        // The path is stored before the sound check, so resumeMusic can later start the last
        // requested track after sound is turned on.
        this.musicPath = musicPath;
        if (!this.soundOn) {
            return;
        }

        // An existing player is reused if it already holds this path. A different path is loaded
        // into it, and no player at all means a new one is created.
        if (this.soundPlayer == null) {
            this.soundPlayer = new SoundPlayer(this.musicPath, "audio/midi", loop);
        } else if (this.soundPlayer.path.compareTo(this.musicPath) != 0) {
            this.soundPlayer.load(this.musicPath, "audio/midi", loop);
        }

        this.soundPlayer.setVolume(100);
        this.soundPlayer.play();
    }

    public void resumeMusic() {
        if (this.musicPath != null) {
            // Resuming always loops, even when the last track was requested as one-shot.
            this.playMusic(this.musicPath, true);
        }
    }

    public void stopMusic() {
        if (this.soundPlayer != null) {
            // The player is closed and dropped, so the next playMusic call builds a fresh one.
            this.soundPlayer.close();
            this.soundPlayer = null;
        }
    }

    public void hideNotify() {
        Device.clearKeys();
        this.stopMusic();
        // The screen is saved only when not already paused, so a second hide does not overwrite it
        // with the pause state itself.
        if (this.state != 30) {
            this.pausedState = this.state;
        }

        this.state = 30;
    }

    void checkSurvivalRound() {
        // Above 9999 points survival ends: the slots are saved, and the message sends the player
        // to the main menu once it is dismissed.
        if (this.score > 9999) {
            this.survivalMaxed = true;
            this.showMessage("\u60a8\u5df2\u8fbe\u5230\u6700\u9ad8\u5206\u6570\uff0c\u606d\u559c\u60a8\u6311\u6218\u6210\u529f\uff0c\u6309\u786e\u5b9a\u952e\u8fd4\u56de\u6e38\u620f\u4e3b\u83dc\u5355\uff01");
            this.survivalGold = this.gold;
            this.survivalMagnets = this.magnets;
            this.saveRecord();
            this.propIndex = 0;
            this.roundCleared = true;
        } else if (this.score >= this.goal) {
            ++this.survivalRound;
            this.survivalGold = this.gold;
            this.survivalMagnets = this.magnets;
            this.saveRecord();
            this.showMessage("\u60a8\u5df2\u8fbe\u5230\u76ee\u6807\u5206\u6570\uff0c\u6309\u786e\u5b9a\u952e\u7ee7\u7eed\u4e0b\u4e00\u8f6e\u6311\u6218\uff01");
            this.goal += 50;
            this.timeLeft = this.totalTime;
            this.propIndex = 0;
            this.roundCleared = true;
        }
    }

    /**
     * The diver is removed, the levels and total reset, and recordFlag cleared. Nothing is saved
     * here.
     */
    void resetProgress() {
        this.diver = null;
        this.diverLevel = 0;
        this.recordFlag = false;
        this.boatLevel = 0;
        this.totalScore = 0;
    }

    /**
     * Moves the diver while it is being steered. It is kept 20 pixels inside the screen edges and
     * between y 150 and 280. The diver collects fish it touches, up to DIVER_MAX_FISH for its
     * level; the tutorial allows types up to 9 except treasure. The diver can also pick up props.
     */
    void updateDiver() {
        if (this.diver != null) {
            this.diver.update();
        }

        if (this.diver != null) {
            if (this.diver.state == 1 && this.diver.stopped == 0) {
                if (this.diver.direction == 2) {
                    // Moves are checked before stepping, so the diver can end up to Diver.speed
                    // beyond the 20-pixel margin or the y limits.
                    if (this.diver.x >= this.cameraX + 20) {
                        this.diver.x -= Diver.speed;
                        this.diver.facingLeft = true;
                    }
                } else if (this.diver.direction == 3) {
                    if (this.diver.x <= this.cameraX + screenWidth - this.diver.width - 20) {
                        this.diver.x += Diver.speed;
                        this.diver.facingLeft = false;
                    }
                } else if (this.diver.direction == 1) {
                    if (this.diver.y <= 280) {
                        this.diver.y += Diver.speed;
                    }
                } else if (this.diver.direction == 0 && this.diver.y >= 150) {
                    this.diver.y -= Diver.speed;
                }
            }

            for (int i = 0; i < this.fishes.size(); ++i) {
                Fish fish = (Fish) this.fishes.elementAt(i);
                if (this.stage == 10) {
                    if (fish.type != 10 && fish.type != 9 && fish.state != 1 && (fish.type <= 9 || fish.type >= 100)
                            && Util.intersects(this.diver.x, this.diver.y, this.diver.width, this.diver.height, fish.x, fish.y, fish.width, fish.height)) {
                        this.fishes.removeElementAt(i);
                        ScorePopup popup = new ScorePopup(0, fish.score, this.numFont1, this.diver.x - this.cameraX, this.diver.y - this.cameraY, 60, 4);
                        this.popups.addElement(popup);
                    }
                } else if (fish.type != 10 && fish.state != 1 && (fish.type <= DIVER_MAX_FISH[this.diverLevel] || fish.type >= 100)
                        && Util.intersects(this.diver.x, this.diver.y, this.diver.width, this.diver.height, fish.x, fish.y, fish.width, fish.height)) {
                    this.fishes.removeElementAt(i);
                    ScorePopup popup = new ScorePopup(0, fish.score, this.numFont1, this.diver.x - this.cameraX, this.diver.y - this.cameraY, 60, 4);
                    this.popups.addElement(popup);
                }
            }

            if (this.currentProp == null) {
                return;
            }

            // A prop goes to the diver only while the hook is idle and the prop's centre lies
            // inside the diver's rectangle.
            if (this.currentProp.state == 0 && this.boat.hookState == 0) {
                if (Util.contains(this.currentProp.x + (this.currentProp.width >> 1), this.currentProp.y + (this.currentProp.height >> 1), this.diver.x, this.diver.y, this.diver.width, this.diver.height)) {
                    this.currentProp.collect();
                    this.applyProp(this.currentProp);
                }
            }
        }
    }

    void drawDiver(Graphics graphics) {
        if (this.diver != null) {
            this.diver.draw(graphics, this.cameraX, this.cameraY, 0, 0);
        }
    }

    void showStory(int index) {
        this.storyIndex = index;
        String text = null;
        // Menu art is freed and gc requested before the story picture is loaded, so the two
        // screens are never in memory at once.
        this.coverImage = null;
        this.menuBgImage = null;
        this.menuImage = null;
        this.menuExtraImage = null;
        this.itemDisabledImage = null;
        this.tutorialStep = 0;
        System.gc();
        // Story 0 is the opening before the tutorial and clears recordFlag and introFlag. Story 1
        // clears sharkNear before the map.
        if (index == 0) {
            text = "\n\n\n       \u9c81\u514b\u51fa\u751f\u5728\u82f1\u56fd\u6e2f\u53e3\u5c0f\u9547\u5357\u5b89\u666e\u6566\uff0c\u7531\u4e8e\u5bb6\u5883\u8d2b\u56f0\uff0c\u4e0d\u523010\u5c81\u5c31\u8981\u53bb\u7801\u5934\u6253\u5de5\uff0c\u4ed6\u4ece\u5c0f\u5c31\u7fa1\u6155\u9760\u6e14\u4e1a\u8d77\u5bb6\u7684\u5bcc\u8c6a\u7f57\u6770\u65af\u3002\u6bcf\u5929\u4ed6\u770b\u5230\u7f57\u6770\u65af\u6307\u6325\u4ed6\u7684\u6e14\u8239\u505c\u9760\u7801\u5934\uff0c\u5c06\u6536\u83b7\u7684\u6d77\u4ea7\u54c1\u51fa\u552e\u7ed9\u82f1\u56fd\u7684\u9ad8\u7ea7\u996d\u5e97\u3002\u957f\u4e45\u4ee5\u6765\uff0c\u68a6\u60f3\u51fa\u6d77\u7684\u9c81\u514b\u7acb\u5fd7\u8981\u6210\u4e3a\u50cf\u7f57\u6770\u65af\u4e00\u6837\u7684\u4eba\uff0c\u80fd\u591f\u901a\u8fc7\u81ea\u5df1\u7684\u52aa\u529b\uff0c\u8ba9\u5bb6\u4eba\u8fc7\u4e0a\u5bcc\u88d5\u7684\u751f\u6d3b\u3002";
            this.recordFlag = false;
            this.introFlag = false;
            this.storyImage = Util.loadImage("/cg0.png");
        } else if (index == 1) {
            this.sharkNear = false;
            text = "\n\n\n       \u51ef\u4f26\u662f\u9c81\u514b\u7684\u597d\u53cb\uff0c\u7ecf\u5e38\u5e2e\u52a9\u9c81\u514b\u5b8c\u6210\u5404\u9879\u4efb\u52a1\u3002\u5728\u51ef\u4f26\u7684\u5e2e\u52a9\u4e0b\uff0c\u9c81\u514b\u901a\u8fc7\u81ea\u5df1\u7684\u53cc\u624b\uff0c\u7ec8\u4e8e\u8fc7\u4e0a\u4e86\u5bcc\u88d5\u7684\u751f\u6d3b\u3002\u66f4\u4ee4\u9c81\u514b\u6ca1\u6709\u60f3\u5230\u7684\u662f\uff0c\u5bcc\u8c6a\u7f57\u6770\u65af\u5c06\u81ea\u5df1\u7f8e\u4e3d\u800c\u53c8\u806a\u660e\u7684\u5973\u513f\u5ac1\u7ed9\u4e86\u9c81\u514b\uff0c\u800c\u4ed6\u7684\u5973\u513f\uff0c\u5c31\u662f\u4e0e\u9c81\u514b\u671d\u5915\u76f8\u5904\u7684\u51ef\u4f26\u3002";
            this.storyImage = Util.loadImage("/cg1.png");
        }

        // The story text box is 80 pixels high and scrolls by itself in state 21.
        this.textBox = new TextBox(text, screenWidth - 20, 80, fontHeight, 1, font);
        this.state = 21;
    }

    void drawStory(Graphics graphics) {
        Device.fillScreen(graphics, 0);
        graphics.drawImage(this.storyImage, 0, 8, 0);
        if (this.textBox != null) {
            // The text starts one line plus 5 pixels above y 240, below the picture, and the
            // action label is clipped to the bottom line at the right edge.
            this.textBox.draw(graphics, 10, 240 - (fontHeight + 5), 16777215, 188, 1);
        }

        String label = null;
        if (this.storyIndex == 0) {
            label = "\u8fdb\u5165";
        } else if (this.storyIndex == 1) {
            label = "\u8fdb\u5165\u6e38\u620f";
        }

        graphics.setColor(-1);
        graphics.setClip(0, 315 - fontHeight, screenWidth, fontHeight);
        graphics.drawString(label, 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
    }

    void resetGame() {
        // Progress is wiped and saved at once, so Continue finds a fresh record even if the player
        // quits before choosing a character.
        this.totalScore = 0;
        this.boatLevel = 0;
        this.unlockedStage = 0;
        this.stage = 0;
        this.score = 0;
        this.playerIndex = 0;
        this.diverLevel = -1;
        this.savedDiverLevel = -1;
        this.savedBoatLevel = -1;
        this.saveRecord();
    }

    void startStage(int stage) {
        this.stage = stage;
        // One of ten fish sprites is picked at random for the loading bar, and state 22 runs
        // loadStage one step per frame.
        int fishIndex = Util.random(0, 9);
        this.loadingFishImage = Util.loadImage("/fish" + fishIndex + ".png");
        this.state = 22;
    }

    void drawLoading(Graphics graphics) {
        Device.fillScreen(graphics, 0);
        graphics.setColor(16776960);
        int halfWidth = 100;
        // The bar frame is 200 pixels wide from x 20, and the fill is clipped to its inside.
        // loadProgress gives the fill width, and the fish rides at the tip.
        graphics.setClip(120 - halfWidth, 170, (halfWidth << 1) + 2, 15);
        graphics.drawRect(120 - halfWidth, 170, halfWidth << 1, 6);
        graphics.setColor(16711680);
        graphics.setClip(120 - halfWidth + 1, 171, (halfWidth << 1) - 1, 5);
        graphics.fillRect(120 - halfWidth - 1, 171, this.loadProgress, 5);
        Util.drawFrame(graphics, this.loadingFishImage, (Util.frame >> 2) % 5, this.loadingFishImage.getWidth() / 5, this.loadingFishImage.getHeight(), 0, 120 - halfWidth + this.loadProgress, 170 - this.loadingFishImage.getHeight() / 3);
    }

    // loads the stage one step per frame; returns the next progress value
    public int loadStage(int step) {
        try {
            // -1 is mapped to a normal start at 0.
            if (step == -1) {
                return 0;
            }

            if (step == 0) {
                // Step 0 frees the menu, story and map art, keeping only the map pointer, and
                // empties every per-stage list, so that the stage starts from nothing.
                this.coverImage = null;
                this.menuBgImage = null;
                this.menuImage = null;
                this.storyImage = null;
                this.itemDisabledImage = null;
                this.maleImage = null;
                this.femaleImage = null;
                this.mapBgImage = null;
                if (this.mapPointerImage == null) {
                    this.mapPointerImage = Util.loadImage("/mapPointer.png");
                }

                if (this.mapImages != null) {
                    for (int i = 0; i < 10; ++i) {
                        this.mapImages[i] = null;
                    }

                    this.mapImages = null;
                }

                this.fishes.removeAllElements();
                this.popups.removeAllElements();
                this.bubbles.removeAllElements();
                this.bones.removeAllElements();
                this.currentProp = null;
                System.gc();
                return 10;
            }

            if (step == 10) {
                // The background set for the stage is chosen through STAGE_BACKGROUNDS, so stages
                // with the same entry reuse the same files.
                this.bgImage = Util.loadImage("/bg" + STAGE_BACKGROUNDS[this.stage] + ".png");
                this.waterBackImage = Util.loadImage("/waterBack" + STAGE_BACKGROUNDS[this.stage] + ".png");
                this.waterFrontImage = Util.loadImage("/waterFront" + STAGE_BACKGROUNDS[this.stage] + ".png");
                return 20;
            }

            if (step == 20) {
                if (this.stage == 10) {
                    // The tutorial loads seven tip images, tip1 to tip7, before the boat is built
                    // for the chosen character.
                    this.tipImages = new Image[7];
                    for (int i = 0; i < 7; ++i) {
                        this.tipImages[i] = Util.loadImage("/tip" + (i + 1) + ".png");
                    }
                }

                this.boat = new Boat(this.playerType);
                return 40;
            }

            if (step == 40) {
                if (this.stage == 10) {
                    // The tutorial always plays with boat level 2 and 400 gold.
                    this.boatLevel = 2;
                    this.sharkNear = false;
                    this.gold = 400;
                }

                return 60;
            }

            if (step == 60) {
                // Survival plays at the best boat and diver levels ever reached. The player's own
                // boat level is kept in savedBoatLevel to be restored by the next normal stage.
                if (this.stage == 11) {
                    if (this.boatLevel != this.bestBoatLevel) {
                        this.savedBoatLevel = this.boatLevel;
                        this.boatLevel = this.bestBoatLevel;
                    }

                    this.boat.setLevel(this.boatLevel);
                    this.boat.setHookLevel(this.boatLevel);
                    this.boat.setPosition(120 - (this.boat.width >> 1), 120);
                    // Round 1 starts with at least one magnet, and later rounds carry the saved
                    // survival magnets over unchanged.
                    if (this.survivalRound == 1) {
                        this.gold = this.survivalGold;
                        if (this.survivalMagnets < 1) {
                            this.magnets = 1;
                        } else {
                            this.magnets = this.survivalMagnets;
                        }
                    } else {
                        this.gold = this.survivalGold;
                        this.magnets = this.survivalMagnets;
                    }

                    this.diverLevel = this.bestDiverLevel;
                    if (this.diverLevel >= 0) {
                        this.diver = new Diver(this.diverLevel);
                    }

                    return 80;
                }

                // A normal stage restores any level survival set aside, then clears the slot, and
                // takes the diver from the saved level, so -1 means no diver.
                if (this.savedBoatLevel >= 0) {
                    this.boatLevel = this.savedBoatLevel;
                }

                this.savedBoatLevel = -1;
                this.boat.setLevel(this.boatLevel);
                this.boat.setHookLevel(this.boatLevel);
                this.boat.setPosition(120 - (this.boat.width >> 1), 120);
                this.diverLevel = this.savedDiverLevel;
                if (this.diverLevel >= 0) {
                    this.diver = new Diver(this.diverLevel);
                }

                return 80;
            }

            if (step == 80) {
                if (this.stage == 10) {
                    this.boat.capacity = 20;
                }

                // Fish images are cleared and then loaded only for the types in this stage's pool,
                // so addFish must never get a type outside it other than the shark.
                for (int i = 0; i < 11; ++i) {
                    this.fishImages[i] = null;
                }

                for (int i = 0; i < STAGE_FISH[this.stage].length; ++i) {
                    byte type = STAGE_FISH[this.stage][i];
                    if (this.fishImages[type] == null) {
                        this.fishImages[type] = Util.loadImage("/fish" + type + ".png");
                    }
                }

                this.sharkImage = Util.loadImage("/shark.png");
                this.sharkTimer = 0;
                return 100;
            }

            if (step == 100) {
                // Shared stage images are loaded only if not already present. The magnet images
                // are always reloaded.
                this.loadStageImages();
                this.magnetImage = Util.loadImage("/magnet.png");
                this.magnetTipImage = Util.loadImage("/magnetTip.png");
                return 120;
            }

            if (step == 120) {
                // Bubble timers start only for objects whose images exist, which loadStageImages
                // ensured in the step before.
                for (int i = 0; i < 2; ++i) {
                    if (this.objImages[i] != null) {
                        this.resetObjTimer(i);
                    }
                }

                return 150;
            }

            if (step == 150) {
                this.cameraX = 0;
                this.cameraY = 0;
                // Time and goal come from the tables: stage 0 gets 120 s = 2400 frames and a goal
                // of 200. Survival adds 50 to the goal per earlier round, so round 3 needs 600.
                this.timeLeft = this.totalTime = STAGE_TIMES[this.stage] * 1000 / frameDelay;
                this.goal = STAGE_GOALS[this.stage];
                this.score = 0;
                this.fishSpawnTimer = 0;
                this.propTimer = 0;
                this.fishStunned = false;
                this.sharkStunned = false;
                this.bonusCount = 0;
                this.comboScore = 0;
                // With the prop sequence length n, one prop becomes due every totalTime / (4n)
                // frames, so all of them fit in the first quarter of counted time after the
                // 200-frame delay.
                this.propInterval = this.totalTime / (STAGE_PROPS[this.stage].length * 4);
                this.propIndex = 0;
                if (this.stage == 11) {
                    this.goal += (this.survivalRound - 1) * 50;
                    this.stageLabelImage = Util.loadImage("/stage.png");
                }

                this.beginImage = Util.loadImage("/begin.png");
                return 180;
            }

            if (step == 180) {
                // Music is stopped one step before the stage music starts, so the new track starts
                // clean.
                this.stopMusic();
                return 199;
            }

            if (step != 199) {
                return step;
            }

            // The last step pauses 100 ms, starts the stage music and shows the begin banner
            // (state 12). Returning 0 leaves loadProgress ready for the next load.
            Thread.sleep(100L);
            this.playMusic("/m1.mid", true);
            this.state = 12;
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return 0;
    }

    void leaveStage(int target) {
        int fishIndex = Util.random(0, 9);
        this.loadingFishImage = Util.loadImage("/fish" + fishIndex + ".png");
        // The target is stored and the loading bar runs unloadStage in state 31, with a fresh
        // random fish.
        this.exitTarget = target;
        this.state = 31;
    }

    private int unloadStage(int step) {
        if (step == -1) {
            return 0;
        }

        // Steps advance by 20 per frame: step 40 frees the stage, step 100 requests garbage
        // collection, step 140 opens the target screen. The whole exit takes eight frames from 0.
        if (step == 40) {
            this.releaseStageImages();
        } else if (step == 100) {
            System.gc();
        } else if (step == 140) {
            // Target 1 opens the shop and target 2 the menu with its music. Both loaders set
            // state, which ends the unloading.
            if (this.exitTarget == 1) {
                this.loadShopImages();
            } else if (this.exitTarget == 2) {
                this.loadMenuImages();
                this.playMusic("/m0.mid", true);
            }

            try {
                Thread.sleep(1L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            return 0;
        }

        return step + 20;
    }

    void addToTotalScore() {
        // A stage with 300 points, 2 bonuses and 40 combo points adds 300 + 100 + 40 = 440. Combo
        // points are part of score already, so they count once more here.
        this.totalScore += this.score;
        this.totalScore += this.bonusCount * 50;
        this.totalScore += this.comboScore;
    }

    void showEnding() {
        // The flag mirrors survivalUnlocked again so the ending screen knows whether to unlock
        // survival and announce it.
        this.survivalJustUnlocked = !this.survivalUnlocked;

        this.state = 27;
    }

    int reloadStage(int step) {
        if (step == -1) {
            return 0;
        }

        // Mode 0 frees the stage art, as releaseStageImages does, but keeps the boat and the fish
        // list, so play can resume with the same objects. Any other mode frees the shop art.
        if (step == 40) {
            if (this.reloadMode == 0) {
                sprayAnimation = null;
                starsImage0 = null;
                starsImage1 = null;
                bubbleImage = null;
                this.sysMenuImage = null;
                this.goldBarImage = null;
                this.scoreImage = null;
                this.goalImage = null;
                this.clockImage = null;
                this.banksideImage = null;
                this.bucketImage = null;
                this.handUpImage = null;
                this.fishHandUpImage = null;
                if (propImages != null) {
                    for (int i = 0; i < 7; ++i) {
                        propImages[i] = null;
                    }

                    propImages = null;
                }

                propsFadeImage = null;
                fullFlagImage = null;
                if (fullHintImages != null) {
                    for (int i = 0; i < fullHintImages.length; ++i) {
                        fullHintImages[i] = null;
                    }

                    fullHintImages = null;
                }

                this.objImages[0] = null;
                this.objImages[1] = null;
                careImage = null;
                this.stageExtraImage = null;
                fish91Image = null;
                fish92Image = null;
                this.bgImage = null;
                this.waterBackImage = null;
                this.waterFrontImage = null;
                for (int i = 0; i < 11; ++i) {
                    this.fishImages[i] = null;
                }

                this.fishImages = new Image[11];
                this.sharkImage = null;
                this.stageImagesLoaded = false;
            } else {
                this.shopImage = null;
                this.goldGetImage = null;
                this.boughtImage = null;
                this.toolImages = null;
                this.boatDetailImage = null;
            }

            System.gc();
        } else if (step == 100) {
            // After a shop visit the stage art is loaded again. The tutorial gets only three tips
            // here: tip1, tip2 and tip7.
            if (this.reloadMode != 0) {
                this.bgImage = Util.loadImage("/bg" + STAGE_BACKGROUNDS[this.stage] + ".png");
                this.waterBackImage = Util.loadImage("/waterBack" + STAGE_BACKGROUNDS[this.stage] + ".png");
                this.waterFrontImage = Util.loadImage("/waterFront" + STAGE_BACKGROUNDS[this.stage] + ".png");
                if (this.stage == 10) {
                    this.tipImages = new Image[3];
                    this.tipImages[0] = Util.loadImage("/tip1.png");
                    this.tipImages[1] = Util.loadImage("/tip2.png");
                    this.tipImages[2] = Util.loadImage("/tip7.png");
                }

                for (int i = 0; i < STAGE_FISH[this.stage].length; ++i) {
                    byte type = STAGE_FISH[this.stage][i];
                    if (this.fishImages[type] == null) {
                        this.fishImages[type] = Util.loadImage("/fish" + type + ".png");
                    }
                }

                this.sharkImage = Util.loadImage("/shark.png");
                this.loadStageImages();
            }
        } else if (step == 120) {
            // Step 120 repeats until the background exists, so play never resumes without it.
            if (this.bgImage == null) {
                this.bgImage = Util.loadImage("/bg" + STAGE_BACKGROUNDS[this.stage] + ".png");
                return 120;
            }
        } else if (step == 140) {
            // The last step returns to play and accepts keys again. Every other step sleeps 1 ms
            // and advances by 20.
            this.state = 5;
            this.inputLocked = false;
            return 0;
        }

        try {
            Thread.sleep(1L);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        return step + 20;
    }

    public void releaseLogo() {
        // Only references are dropped, freeing the logo art for collection before the title loads.
        this.gameLogoImage = null;
        this.soundAskImage = null;
        this.logoBgImage = null;
        this.logoImages = null;
        this.logoImage51 = null;
        this.logoImage52 = null;
    }

    public void loadLogo() {
        // The logo images are created straight from resources. A failure prints a line and leaves
        // the remaining logo images null.
        try {
            this.gameLogoImage = Image.createImage("/logo/gameLogo.png");
            this.soundAskImage = Image.createImage("/logo/soundAsk.png");
            this.logoBgImage = Image.createImage("/logo/bg.png");
            this.logoImages = new Image[6];
            for (int i = 0; i < 6; ++i) {
                this.logoImages[i] = Image.createImage("/logo/logo" + i + ".png");
            }

            this.logoImage51 = Image.createImage("/logo/logo51.png");
            this.logoImage52 = Image.createImage("/logo/logo52.png");
        } catch (Exception e1) {
            System.out.println("there is a error when init");
        }
    }

    public void drawLogo(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // The 176 x 208 logo background is centred: (240 - 176) / 2 = 32 and (320 - 208) / 2 = 56
        // give its top-left corner.
        graphics.drawImage(this.logoBgImage, (screenWidth - 176) / 2, (screenHeight - 208) / 2, 0);
        for (int column = 0; column < 3; ++column) {
            // Each logoFrames row holds an image index and a y offset for each of the three
            // columns. -1 leaves the column empty. Image 3 always uses column 0's x and image 4
            // column 2's x.
            if (this.logoFrames[logoFrame][column * 2] != -1) {
                int x = this.logoColumns[column];
                if (this.logoFrames[logoFrame][column * 2] == 3) {
                    x = this.logoColumns[0];
                } else if (this.logoFrames[logoFrame][column * 2] == 4) {
                    x = this.logoColumns[2];
                }

                // For image 5 the offset chooses the picture: logoOffsetsC[0] draws logo51 at y
                // 73, logoOffsetsC[1] draws logo5 centred at y 100, logoOffsetsC[2] draws logo52
                // at y 72. logoOffsetsC[3] matches none, so the column stays empty in that frame.
                if (this.logoFrames[logoFrame][column * 2] == 5) {
                    int[] shifts = {0, -1, -1};
                    if (this.logoFrames[logoFrame][column * 2 + 1] == this.logoOffsetsC[0]) {
                        graphics.drawImage(this.logoImage51, (screenWidth - 176) / 2 + x + shifts[column], (screenHeight - 208) / 2 + 73, Graphics.TOP | Graphics.HCENTER);
                    } else if (this.logoFrames[logoFrame][column * 2 + 1] == this.logoOffsetsC[1]) {
                        graphics.drawImage(this.logoImages[this.logoFrames[logoFrame][column * 2]], (screenWidth - 176) / 2 + x, (screenHeight - 208) / 2 + 100, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (this.logoFrames[logoFrame][column * 2 + 1] == this.logoOffsetsC[2]) {
                        graphics.drawImage(this.logoImage52, (screenWidth - 176) / 2 + x + shifts[column], (screenHeight - 208) / 2 + 72, Graphics.TOP | Graphics.HCENTER);
                    }
                } else {
                    // Other images are centred on their column at y 100 plus the offset below the
                    // background top: frame 0 draws images 2, 0 and 1 at offset 2, which is screen
                    // y 56 + 2 + 100 = 158.
                    graphics.drawImage(this.logoImages[this.logoFrames[logoFrame][column * 2]], (screenWidth - 176) / 2 + x,
                            (screenHeight - 208) / 2 + this.logoFrames[logoFrame][column * 2 + 1] + 100, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }
}

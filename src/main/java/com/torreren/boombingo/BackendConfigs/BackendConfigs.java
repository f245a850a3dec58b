/*
 * Holds process-wide static settings for the game client: server, asset and chat values for the
 * selected game, plus the device's display density and screen size. The constructor has to run
 * first with an Activity, because it sets the static logicalDensity that DPtoPixels reads.
 * getGameType turns either a numeric id or a lowercase name into a GameTypes constant.
 * BackendConfigsInit takes that constant and fills the static fields with the dev or prod values
 * for that game, chosen by environment(). When the boom.server system property is set, it then
 * overrides all three host fields.
 */
package com.torreren.boombingo.BackendConfigs;

import android.app.Activity;
import android.util.DisplayMetrics;

public class BackendConfigs {
    /**
     * Marketplace ids that marketplace() can report; as written it always returns GOOGLE_PLAY (0).
     */
    public static final int AMAZON_MARKETPLACE = 1;
    public static final int ENV_DEV = 0;
    /**
     * Environment ids compared with environment(). BackendConfigsInit tests only for ENV_DEV, so
     * ENV_PROD and ENV_LOCAL both get the second (prod) branch of each case.
     */
    public static final int ENV_PROD = 1;
    public static final int ENV_LOCAL = 2;
    // Android/GooglePlay
    public static final int GOOGLE_PLAY = 0;

    /**
     * BackendConfigsInit sets this to an empty string in every dev branch, and in both branches
     * for BoomBingo2 and SpanishBingo.
     */
    public static String googleApiKey; // Google API client id
    public static String googleApiKeySecret;

    /**
     * Static, so one Activity is shared by all code in the process; each new BackendConfigs
     * replaces it with its own Activity.
     */
    public static Activity activity = null;

    public static String boomGamingURL = "https://gamesite.example";
    public static String language = "en";

    public static String Identity;
    public static int AssetType;
    /**
     * BackendConfigsInit always sets this from getValue() of the constant that matched, so
     * BoomCasino gives 50 and BoomSlots gives 52.
     */
    public static int GameTypeID; // 1= BoomBingo, 2=BeachBingo etc.
    public static String AdMobId;
    public static String BackendURL;
    public static String CalAssetName; // asset server base URL
    public static String CalHostname; // game server base URL
    public static String FaceBookID;
    /**
     * Every branch of BackendConfigsInit sets this to false. If the switch matches no case, as
     * with GameTypes.NULL, the field keeps its earlier value.
     */
    public static boolean allTrusting;
    public static String ChatRoom;
    /**
     * Every branch of BackendConfigsInit sets this to an empty string.
     */
    public static String StoreSuffix;

    // device specific configs
    static float logicalDensity;
    /**
     * Instance fields, unlike the static logicalDensity, so the screen size can only be read
     * through the object the constructor built.
     */
    public int ScreenWidth;
    public int ScreenHeight;

    /**
     * Fixed as written; callers that compare it with AMAZON_MARKETPLACE always see a mismatch.
     */
    public static int marketplace() {
        return GOOGLE_PLAY;
    }

    /**
     * The value here decides which branch of each case BackendConfigsInit takes. Returning ENV_DEV
     * would switch every game to the dev hosts.
     */
    public static int environment() {
        return ENV_PROD;
    }

    // Converts a dp value to pixels using the device density
    public static int DPtoPixels(float dp) {
        // Multiplies by the density stored by the constructor and rounds up before the cast. For
        // example, 10 dp at density 1.5 gives 15 and at 1.75 gives 17.5, which becomes 18. Before
        // any constructor has run, logicalDensity is still 0, so every input returns 0.
        return ((int) Math.ceil(dp * logicalDensity));
    }

    /**
     * Each constant carries the numeric game id that getGameType(int) accepts and that is stored
     * in GameTypeID. No constant uses id 7, and NULL (-1) is what the String overload returns for
     * an unknown name.
     */
    public enum GameTypes {
        NULL(-1),
        BoomBingo(1),
        BeachBingo(2),
        CharacterBingo(3),
        BoomBingo2(4),
        DogBingo(5),
        KidBingo(6),
        AnimalBingo(8),
        SpanishBingo(9),
        BoomMinigames(10),
        BoomCasino(50),
        BoomPoker(51),
        BoomSlots(52);

        private final int value;

        private GameTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Maps a numeric id to its constant. Any id without a case, such as 0, 7 or -1, falls through
     * with the initial BoomBingo value. This differs from the String overload, which returns NULL.
     * So getGameType(-1) returns BoomBingo, not GameTypes.NULL.
     */
    public static GameTypes getGameType(int gametype) {
        // The starting value is the fallback for ids that match no case below.
        GameTypes gametypes = GameTypes.BoomBingo;
        switch (gametype) {
            case 1:
                gametypes = GameTypes.BoomBingo;
                break;
            case 2:
                gametypes = GameTypes.BeachBingo;
                break;
            case 3:
                gametypes = GameTypes.CharacterBingo;
                break;
            case 4:
                gametypes = GameTypes.BoomBingo2;
                break;
            case 5:
                gametypes = GameTypes.DogBingo;
                break;
            case 6:
                gametypes = GameTypes.KidBingo;
                break;
            case 8:
                gametypes = GameTypes.AnimalBingo;
                break;
            case 9:
                gametypes = GameTypes.SpanishBingo;
                break;
            case 10:
                gametypes = GameTypes.BoomMinigames;
                break;
            case 50:
                gametypes = GameTypes.BoomCasino;
                break;
            case 51:
                gametypes = GameTypes.BoomPoker;
                break;
            case 52:
                gametypes = GameTypes.BoomSlots;
                break;
        }
        return gametypes;
    }

    /**
     * Compares with equals, so matching is exact and case-sensitive: "BoomBingo" or " boombingo"
     * returns NULL. A null argument throws NullPointerException at the first equals call.
     * BoomMinigames has no name here, so only the int overload returns it.
     */
    public static GameTypes getGameType(String gametype) {
        GameTypes gameTypes;

        // Checks each name in turn and stops at the first match; the final else catches every
        // other string.
        if (gametype.equals("boombingo")) {
            gameTypes = GameTypes.BoomBingo;
        } else if (gametype.equals("beachbingo")) {
            gameTypes = GameTypes.BeachBingo;
        } else if (gametype.equals("characterbingo")) {
            gameTypes = GameTypes.CharacterBingo;
        } else if (gametype.equals("boombingo2")) {
            gameTypes = GameTypes.BoomBingo2;
        } else if (gametype.equals("dogbingo")) {
            gameTypes = GameTypes.DogBingo;
        } else if (gametype.equals("kidbingo")) {
            gameTypes = GameTypes.KidBingo;
        } else if (gametype.equals("animalbingo")) {
            gameTypes = GameTypes.AnimalBingo;
        } else if (gametype.equals("spanishbingo")) {
            gameTypes = GameTypes.SpanishBingo;
        } else if (gametype.equals("boomcasino")) {
            gameTypes = GameTypes.BoomCasino;
        } else if (gametype.equals("boompoker")) {
            gameTypes = GameTypes.BoomPoker;
        } else if (gametype.equals("boomslots")) {
            gameTypes = GameTypes.BoomSlots;
        } else {
            gameTypes = GameTypes.NULL;
        }
        return gameTypes;
    }

// Start Config
    public BackendConfigs(Activity act) {
        // Stored before it is used on the next lines, so later static code can reach the same
        // Activity through the field.
        activity = act;
        // Find the current device metrics and store dpi/screen size
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics fills the metrics object in place from the Activity's default display. This
        // needs an Activity whose window manager is already available.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, a density of 2.0 makes DPtoPixels(8) return 16.
        logicalDensity = metrics.density;
        // Screen size in pixels
        ScreenWidth = metrics.widthPixels;
        ScreenHeight = metrics.heightPixels;
    } // end config

    /**
     * Writes the shared static fields, so the most recent call wins. For GameTypes.NULL, which has
     * no case, the fields keep whatever they held before, and only the boom.server override can
     * change them. Passing a null constant throws NullPointerException at the switch.
     */
    public static void BackendConfigsInit(GameTypes gametype) {
        // Sets the server, chat and store settings for the given game and environment
        switch (gametype) {
            case BoomBingo: // BoomBingo
              // With environment() returning ENV_PROD as written, this test fails and the else
              // branch supplies the values.
              if (environment() == ENV_DEV) {
                  BackendURL = "https://bingo.dev.gamesite.example:443";
                  CalAssetName = "https://assets.dev.gamesite.example";
                  CalHostname = "https://bingo.dev.gamesite.example";
                  FaceBookID = "YOUR_FACEBOOK_APP_ID";
                  allTrusting = false;
                  ChatRoom = "boombingo"; // group name for room chat
                  // Set from the enum rather than a literal, so it always matches the constant
                  // that was switched on.
                  GameTypeID = GameTypes.BoomBingo.getValue();
                  StoreSuffix = "";
                  googleApiKey = "";
              } else {
                  BackendURL = "https://bingo.gamesite.example:443";
                  CalAssetName = "https://assets.gamesite.example";
                  CalHostname = "https://bingo.gamesite.example";
                  FaceBookID = "YOUR_FACEBOOK_APP_ID";
                  allTrusting = false;
                  ChatRoom = "boombingo";  // group name for room chat
                  GameTypeID = GameTypes.BoomBingo.getValue();
                  StoreSuffix = "";
                  googleApiKey = "YOUR_GOOGLE_CLIENT_ID";
              }
              break;
            case BeachBingo: // Beachbingo
              if (environment() == ENV_DEV) {
                  BackendURL = "https://beachbingo.dev.gamesite.example:443";
                  CalAssetName = "https://assets.dev.gamesite.example";
                  CalHostname = "https://beachbingo.dev.gamesite.example";
                  FaceBookID = "YOUR_FACEBOOK_APP_ID";
                  allTrusting = false;
                  ChatRoom = "beachbingo"; // group name for room chat
                  GameTypeID = GameTypes.BeachBingo.getValue();
                  StoreSuffix = "";
                  googleApiKey = "";
              } else {
                  BackendURL = "https://beachbingo.gamesite.example:443";
                  CalAssetName = "https://assets.gamesite.example";
                  CalHostname = "https://beachbingo.gamesite.example";
                  FaceBookID = "YOUR_FACEBOOK_APP_ID";
                  allTrusting = false;
                  ChatRoom = "beachbingo";  // group name for room chat
                  GameTypeID = GameTypes.BeachBingo.getValue();
                  StoreSuffix = "";
                  googleApiKey = "YOUR_GOOGLE_CLIENT_ID";
              }
              break;

            case CharacterBingo: // Charcterbingo
              if (environment() == ENV_DEV) {
                  BackendURL = "https://characterbingo.dev.gamesite.example:443";
                  CalAssetName = "https://assets.dev.gamesite.example";
                  CalHostname = "https://characterbingo.dev.gamesite.example";
                  FaceBookID = "YOUR_FACEBOOK_APP_ID";
                  allTrusting = false;
                  ChatRoom = "characterbingo"; // group name for room chat
                  GameTypeID = GameTypes.CharacterBingo.getValue();
                  StoreSuffix = "";
                  googleApiKey = "";
              } else {
                  BackendURL = "https://characterbingo.gamesite.example:443";
                  CalAssetName = "https://assets.gamesite.example";
                  CalHostname = "https://characterbingo.gamesite.example";
                  FaceBookID = "YOUR_FACEBOOK_APP_ID";
                  allTrusting = false;
                  ChatRoom = "characterbingo";  // group name for room chat
                  GameTypeID = GameTypes.CharacterBingo.getValue();
                  StoreSuffix = "";
                  googleApiKey = "YOUR_GOOGLE_CLIENT_ID";
              }
              break;
            // Uses the same bingo hosts as BoomBingo in both environments. It differs only in
            // ChatRoom, GameTypeID and an empty prod googleApiKey.
            case BoomBingo2: // Boombingo2
              if (environment() == ENV_DEV) {
                  BackendURL = "https://bingo.dev.gamesite.example:443";
                  CalAssetName = "https://assets.dev.gamesite.example";
                  CalHostname = "https://bingo.dev.gamesite.example";
                  FaceBookID = "YOUR_FACEBOOK_APP_ID";
                  allTrusting = false;
                  ChatRoom = "boombingo2"; // group name for room chat
                  GameTypeID = GameTypes.BoomBingo2.getValue();
                  StoreSuffix = "";
                  googleApiKey = "";
              } else {
                  BackendURL = "https://bingo.gamesite.example:443";
                  CalAssetName = "https://assets.gamesite.example";
                  CalHostname = "https://bingo.gamesite.example";
                  FaceBookID = "YOUR_FACEBOOK_APP_ID";
                  allTrusting = false;
                  ChatRoom = "boombingo2";  // group name for room chat
                  GameTypeID = GameTypes.BoomBingo2.getValue();
                  StoreSuffix = "";
                  googleApiKey = "";
              }
              break;
            case DogBingo: // Dogbingo
              if (environment() == ENV_DEV) {
                  BackendURL = "https://dogbingo.dev.gamesite.example:443";
                  CalAssetName = "https://assets.dev.gamesite.example";
                  CalHostname = "https://dogbingo.dev.gamesite.example";
                  FaceBookID = "YOUR_FACEBOOK_APP_ID";
                  allTrusting = false;
                  ChatRoom = "dogbingo"; // group name for room chat
                  GameTypeID = GameTypes.DogBingo.getValue();
                  StoreSuffix = "";
                  googleApiKey = "";
              } else {
                  BackendURL = "https://dogbingo.gamesite.example:443";
                  CalAssetName = "https://assets.gamesite.example";
                  CalHostname = "https://dogbingo.gamesite.example";
                  FaceBookID = "YOUR_FACEBOOK_APP_ID";
                  allTrusting = false;
                  ChatRoom = "dogbingo";  // group name for room chat
                  GameTypeID = GameTypes.DogBingo.getValue();
                  StoreSuffix = "";
                  googleApiKey = "YOUR_GOOGLE_CLIENT_ID";
              }
              break;

      // KidBingo sets FaceBookID to an empty string in both branches, as AnimalBingo and
      // SpanishBingo also do.
      case KidBingo: // Kidbingo
              if (environment() == ENV_DEV) {
                  BackendURL = "https://kidbingo.dev.gamesite.example:443";
                  CalAssetName = "https://assets.dev.gamesite.example";
                  CalHostname = "https://kidbingo.dev.gamesite.example";
                  FaceBookID = "";
                  allTrusting = false;
                  ChatRoom = "kidbingo"; // group name for room chat
                  GameTypeID = GameTypes.KidBingo.getValue();
                  StoreSuffix = "";
                  googleApiKey = "";
              } else {
                  BackendURL = "https://kidbingo.gamesite.example:443";
                  CalAssetName = "https://assets.gamesite.example";
                  CalHostname = "https://kidbingo.gamesite.example";
                  FaceBookID = "";
                  allTrusting = false;
                  ChatRoom = "kidbingo";  // group name for room chat
                  GameTypeID = GameTypes.KidBingo.getValue();
                  StoreSuffix = "";
                  googleApiKey = "YOUR_GOOGLE_CLIENT_ID";
              }
              break;

    // Same layout as KidBingo: animalbingo hosts, shared asset host, and an empty FaceBookID in
    // both branches.
    case AnimalBingo: // Animalbingo
              if (environment() == ENV_DEV) {
                  BackendURL = "https://animalbingo.dev.gamesite.example:443";
                  CalAssetName = "https://assets.dev.gamesite.example";
                  CalHostname = "https://animalbingo.dev.gamesite.example";
                  FaceBookID = "";
                  allTrusting = false;
                  ChatRoom = "animalbingo"; // group name for room chat
                  GameTypeID = GameTypes.AnimalBingo.getValue();
                  StoreSuffix = "";
                  googleApiKey = "";
              } else {
                  BackendURL = "https://animalbingo.gamesite.example:443";
                  CalAssetName = "https://assets.gamesite.example";
                  CalHostname = "https://animalbingo.gamesite.example";
                  FaceBookID = "";
                  allTrusting = false;
                  ChatRoom = "animalbingo";  // group name for room chat
                  GameTypeID = GameTypes.AnimalBingo.getValue();
                  StoreSuffix = "";
                  googleApiKey = "YOUR_GOOGLE_CLIENT_ID";
              }
              break;

      // Casino, poker, slots and minigames each get their own host prefix, but all use the same
      // shared asset host as the bingo games.
      case BoomCasino: // BoomCasino
              if (environment() == ENV_DEV) {
                  BackendURL = "https://casino.dev.gamesite.example:443";
                  CalAssetName = "https://assets.dev.gamesite.example";
                  CalHostname = "https://casino.dev.gamesite.example";
                  FaceBookID = "YOUR_FACEBOOK_APP_ID";
                  allTrusting = false;
                  // Casino, poker, slots and minigames set ChatRoom to an empty string rather than a room
                  // name.
                  ChatRoom = ""; // group name for room chat
                  GameTypeID = GameTypes.BoomCasino.getValue();
                  StoreSuffix = "";
                  googleApiKey = "";
              } else {
                  BackendURL = "https://casino.gamesite.example:443";
                  CalAssetName = "https://assets.gamesite.example";
                  CalHostname = "https://casino.gamesite.example";
                  FaceBookID = "YOUR_FACEBOOK_APP_ID";
                  allTrusting = false;
                  ChatRoom = ""; // group name for room chat
                  GameTypeID = GameTypes.BoomCasino.getValue();
                  StoreSuffix = "";
                  googleApiKey = "YOUR_GOOGLE_CLIENT_ID";
              }
              break;

            // Follows the casino layout with poker hosts and its own GameTypeID of 51.
            case BoomPoker: // BoomPoker
                if (environment() == ENV_DEV) {
                    BackendURL = "https://poker.dev.gamesite.example:443";
                    CalAssetName = "https://assets.dev.gamesite.example";
                    CalHostname = "https://poker.dev.gamesite.example";
                    FaceBookID = "YOUR_FACEBOOK_APP_ID";
                    allTrusting = false;
                    ChatRoom = ""; // group name for room chat
                    GameTypeID = GameTypes.BoomPoker.getValue();
                    StoreSuffix = "";
                    googleApiKey = "";
                } else {
                    BackendURL = "https://poker.gamesite.example:443";
                    CalAssetName = "https://assets.gamesite.example";
                    CalHostname = "https://poker.gamesite.example";
                    FaceBookID = "YOUR_FACEBOOK_APP_ID";
                    allTrusting = false;
                    ChatRoom = ""; // group name for room chat
                    GameTypeID = GameTypes.BoomPoker.getValue();
                    StoreSuffix = "";
                    googleApiKey = "YOUR_GOOGLE_CLIENT_ID";
                }
                break;

    // Follows the casino layout with slots hosts and GameTypeID 52.
    case BoomSlots: // BoomSlots
              if (environment() == ENV_DEV) {
                  BackendURL = "https://slots.dev.gamesite.example:443";
                  CalAssetName = "https://assets.dev.gamesite.example";
                  CalHostname = "https://slots.dev.gamesite.example";
                  FaceBookID = "YOUR_FACEBOOK_APP_ID";
                  allTrusting = false;
                  ChatRoom = ""; // group name for room chat
                  GameTypeID = GameTypes.BoomSlots.getValue();
                  StoreSuffix = "";
                  googleApiKey = "";
              } else {
                  BackendURL = "https://slots.gamesite.example:443";
                  CalAssetName = "https://assets.gamesite.example";
                  CalHostname = "https://slots.gamesite.example";
                  FaceBookID = "YOUR_FACEBOOK_APP_ID";
                  allTrusting = false;
                  ChatRoom = ""; // group name for room chat
                  GameTypeID = GameTypes.BoomSlots.getValue();
                  StoreSuffix = "";
                  googleApiKey = "YOUR_GOOGLE_CLIENT_ID";
              }
              break;

    // Reachable only through the int overload of getGameType, with id 10.
    case BoomMinigames: // BoomMinigames
              if (environment() == ENV_DEV) {
                  BackendURL = "https://minigames.dev.gamesite.example:443";
                  CalAssetName = "https://assets.dev.gamesite.example";
                  CalHostname = "https://minigames.dev.gamesite.example";
                  FaceBookID = "YOUR_FACEBOOK_APP_ID";
                  allTrusting = false;
                  ChatRoom = ""; // group name for room chat
                  GameTypeID = GameTypes.BoomMinigames.getValue();
                  StoreSuffix = "";
                  googleApiKey = "";
              } else {
                  BackendURL = "https://minigames.gamesite.example:443";
                  CalAssetName = "https://assets.gamesite.example";
                  CalHostname = "https://minigames.gamesite.example";
                  FaceBookID = "YOUR_FACEBOOK_APP_ID";
                  allTrusting = false;
                  ChatRoom = ""; // group name for room chat
                  GameTypeID = GameTypes.BoomMinigames.getValue();
                  StoreSuffix = "";
                  googleApiKey = "YOUR_GOOGLE_CLIENT_ID";
              }
              break;

            // The host and chat names use "bingoespanol" rather than the "spanishbingo" string
            // that getGameType(String) matches. googleApiKey is empty in both branches.
            case SpanishBingo: // Spanishbingo
              if (environment() == ENV_DEV) {
                  BackendURL = "https://bingoespanol.dev.gamesite.example:443";
                  CalAssetName = "https://assets.dev.gamesite.example";
                  CalHostname = "https://bingoespanol.dev.gamesite.example";
                  FaceBookID = "";
                  allTrusting = false;
                  ChatRoom = "bingoespanol"; // group name for room chat
                  GameTypeID = GameTypes.SpanishBingo.getValue();
                  StoreSuffix = "";
                  googleApiKey = "";
              } else {
                  BackendURL = "https://bingoespanol.gamesite.example:443";
                  CalAssetName = "https://assets.gamesite.example";
                  CalHostname = "https://bingoespanol.gamesite.example";
                  FaceBookID = "";
                  allTrusting = false;
                  ChatRoom = "bingoespanol";
                  GameTypeID = GameTypes.SpanishBingo.getValue();
                  StoreSuffix = "";
                  googleApiKey = "";
              }
              break;
        } // end switch
        // -Dboom.server=http://127.0.0.1:PORT points every host at a game server on this machine
        if (System.getProperty("boom.server") != null) {
            // The chained assignment works right to left, giving CalAssetName, then CalHostname,
            // then BackendURL the same property value. Game, asset and backend traffic therefore
            // all go to that single address.
            BackendURL = CalHostname = CalAssetName = System.getProperty("boom.server");
        }
  }
}

/*
 * Holds the game's shared state in static fields: asset manager, skin, font shader, word and local
 * DAOs, Facebook integration, net request, friend list and cached online scores. The Facebook
 * integration and database provider must be set before create, which queues the atlas and font,
 * builds the net request, hands both to LevelManager and fills the word database. finishUp may run
 * only after the manager has loaded the queued assets, and loadTheme only after finishUp. Online
 * scores come from loadOnlineData, which fetches friends and then their scores, caches the result
 * and notifies the one listener registered through requestOnlineData or
 * setOnlineDataReadyListener.
 */
package dk.evlalia.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.j256.ormlite.dao.Dao;

import dk.evlalia.spellchecker.DatabaseProvider;
import dk.evlalia.spellchecker.Word;

public class AssetLoader {

    /**
     * Created in create; assets queued on it can be read only after it finishes loading.
     */
    private static AssetManager sAssetManager;

    private static ObjectMap<String, Skin> sSkinMap;
    private static Skin sSkin;
    private static String sTheme;
    private static ShaderProgram sFontShader;


    /**
     * Filled in create from the database provider and null before that.
     */
    private static Dao<Word, String> sDao;
    private static Dao<LocalData, Integer> sLocalDao;
    private static DatabaseProvider sDatabaseProvider;
    private static FacebookIntegration sFacebookIntegration;
    private static NetRequest sNetRequest;

    /**
     * Facebook ids of friends plus the user's own id, empty until the first friend fetch;
     * setFriendList replaces it with a new array rather than editing it.
     */
    private static Array<String> sFriendList = new Array<String>();

    public static void create() {
        sAssetManager = new AssetManager();
        loadAtlas();
        loadFont();

        // sFacebookIntegration must already be set through setFacebookIntegration, since it is
        // initialized here and passed on to NetRequest and LevelManager.
        sFacebookIntegration.initialize();
        sNetRequest = new NetRequest(sFacebookIntegration);
        LevelManager.create(sFacebookIntegration, sNetRequest);

        /* load Database */
        long startTime = System.currentTimeMillis();
        // The database is filled before its DAO is read, and the logged time covers both steps;
        // sDatabaseProvider must be set beforehand.
        sDatabaseProvider.ensureFilled();
        sDao = sDatabaseProvider.getDao();
        printTime("Load database", startTime);

    }

    private static void loadAtlas() {
        long startTime = System.currentTimeMillis();
        // Only queues the atlas, so the logged time covers queuing, not loading.
        sAssetManager.load("data/packed/gametextures.atlas", TextureAtlas.class);
        printTime("Load atlas", startTime);
    }

    /*
        loads the font and its shader program
     */
    private static void loadFont() {
        BitmapFontLoader.BitmapFontParameter param = new BitmapFontLoader.BitmapFontParameter();
        // A mipmap minification filter needs mipmaps, which is why genMipMaps is switched on
        // together with it.
        param.minFilter = Texture.TextureFilter.MipMapLinearNearest;
        param.magFilter = Texture.TextureFilter.Linear;
        param.genMipMaps = true;

        sAssetManager.load("data/main/arialblackwithdf.fnt", BitmapFont.class, param);
        // Unlike the font, the shader is built right away rather than queued on the manager.
        loadFontShader();
    }

    public static void loadFontShader() {
        sFontShader = new ShaderProgram(Gdx.files.internal("data/main/font.vert.opt"), Gdx.files.internal("data/main/font.frag.opt"));
        // A failed compile is only logged; the program is still kept and returned by
        // getFontShader.
        if (!sFontShader.isCompiled()) {
            Gdx.app.error("sFontShader", "compilation failed:\n" + sFontShader.getLog());
        }
    }

    public static ShaderProgram getFontShader() {
        return sFontShader;
    }

    public static BitmapFont getFont() {
        // Reads the font that finishUp registers, so it needs finishUp to have run.
        return sSkin.get(BitmapFont.class);
    }

    public static void finishUp() {
        // Both get calls need the manager to have finished loading what create queued.
        sSkin = new Skin(sAssetManager.get("data/packed/gametextures.atlas", TextureAtlas.class));
        sSkin.add("default", sAssetManager.get("data/main/arialblackwithdf.fnt"), BitmapFont.class);
    }

    public static void loadTheme(String theme) {
        // The theme is stored before the switch, so the level paths and offset follow it even when
        // it matches no case.
        sTheme = theme;
        // The theme's skin file loads before the shared main skin, so the main file can refer to
        // the theme's entries and replaces any entry of the same name and type; an unknown theme
        // loads neither file.
        switch (theme) {
            case "desert":
                sSkin.load(Gdx.files.internal("data/desert/desertskin.json"));
                sSkin.load(Gdx.files.internal("data/main/mainskin.json"));
                break;
            case "ice":
                sSkin.load(Gdx.files.internal("data/ice/iceskin.json"));
                sSkin.load(Gdx.files.internal("data/main/mainskin.json"));
                break;
        }
        // Drops only these three Drawable entries after both files have loaded; resources of other
        // types under the same names stay.
        sSkin.remove("buttonNormal", Drawable.class);
        sSkin.remove("buttonPressed", Drawable.class);
        sSkin.remove("buttonDisabled", Drawable.class);
    }

    public static void getFacebookFriends() {
        // Only refreshes the friend list; no scores are requested.
        sNetRequest.getFacebookFriends(new NetRequest.FetchFacebookFriendsCompleteListener() {
            @Override
            public void onFacebookFriendsComplete(JsonValue jv) {
                Gdx.app.log("facebook", "Got friend list");
                setFriendList(jv);
            }
        });
    }

    private static void setFriendList(JsonValue friends) {
        Array<String> list = new Array<String>();
        // Each friend object needs an "id" entry, and the user's own id is appended last so their
        // scores are included in friend queries.
        for (JsonValue friend : friends) list.add(friend.getString("id"));
        list.add(sFacebookIntegration.getFacebookId());
        sFriendList = list;
    }

    private static boolean sIsWaitingForResponse = false;
    private static JsonValue sFriendScores;
    private static void loadOnlineData() {
        // A pending request is only logged; a new fetch still starts.
        if (sIsWaitingForResponse) {
            Gdx.app.log("online", "Already waiting for response");
        }
        final long startTime = System.currentTimeMillis();
        // When the user is not logged in nothing is fetched and no listener is ever called.
        if (sFacebookIntegration.isLoggedIn()) {
            sIsWaitingForResponse = true;
            // The fetched friends replace the list before their scores are requested.
            sNetRequest.getFacebookFriends(new NetRequest.FetchFacebookFriendsCompleteListener() {
                @Override
                public void onFacebookFriendsComplete(JsonValue jv) {
                    setFriendList(jv);
                    sNetRequest.getFriendScores(sFriendList, new NetRequest.FetchFriendScoreCompleteListener() {
                        @Override
                        public void onFriendScoreCompleteListener(JsonValue values) {
                            // The flag is cleared and the scores cached before the listener runs,
                            // so the listener can read them through requestOnlineData.
                            sIsWaitingForResponse = false;
                            printTime("Fetch online data", startTime);
                            sFriendScores = values;
                            if (sOnlineDataReadyListener != null)
                                sOnlineDataReadyListener.onOnlineDataReady(sFriendScores);
                        }
                    });
                }
            });
        } else Gdx.app.log("Load data failed", "User not logged in");
    }

    public static void requestHighscores(int level, int limit, final OnlineDataReadyListener listener) {
        // Uses whatever friend list is current, which is empty before any friend fetch.
        sNetRequest.getHighscores(sFriendList, level, limit, listener);
    }

    private static ObjectMap<String, Texture> sFbTextures = new ObjectMap<String, Texture>();

    public static void requestFacebookPicture(final String id, final int size, final NetRequest.FetchFacebookPictureCompleteListener listener) {
        // The cache key joins id and size, e.g. id "123" at size 50 gives "123&50"; putFbTexture
        // must store pictures under the same format to be found.
        final String key = id + "&" + size;
        if (sFbTextures.containsKey(key)) {
            // A cached texture reaches the listener synchronously, before this method returns.
            listener.onFacebookPictureCompleteListener(sFbTextures.get(key));
            Gdx.app.log("facebook", "Got picture from cache");
        } else sNetRequest.getProfilePicture(id, size, listener);
    }

    public static void putFbTexture(String key, Texture texture) {
        // Cached textures are owned by the cache and disposed by clearCache.
        sFbTextures.put(key, texture);
    }

    public static void uploadHighscore(String level, int score, String word) {
        sNetRequest.uploadHighscore(level, score, word);
    }

    /**
     * Only one listener is held; each registration replaces the previous one.
     */
    private static OnlineDataReadyListener sOnlineDataReadyListener;

    /*
        If you request online data early in the main menu, you can call this
        and the listener will be notified when the data is ready. If the data 
        has been fetched you can tell it to fetch the data again
     */
    public static void requestOnlineData(final OnlineDataReadyListener listener, boolean forceRefresh) {
        // Clearing the cache first makes the check below register the listener for the fresh
        // result instead of answering with old scores.
        if (forceRefresh) {
            sFriendScores = null;
            loadOnlineData();
        }
        // Without forceRefresh and without cached scores, no fetch starts here; the listener waits
        // for a load started elsewhere.
        if (sFriendScores != null) {
            Gdx.app.log("Fetch", "Got from cache");
            if (listener != null) listener.onOnlineDataReady(sFriendScores);
        } else {
            // Wraps the caller's listener, replacing any listener registered earlier.
            sOnlineDataReadyListener = new OnlineDataReadyListener() {
                @Override
                public void onOnlineDataReady(JsonValue values) {
                    Gdx.app.log("Fetch", "Got it later");
                    if (listener != null) listener.onOnlineDataReady(values);
                }
            };
        }
    }

    /**
     * Called when highscore data from online has finished loading
     */
    public interface OnlineDataReadyListener {
        public void onOnlineDataReady(JsonValue values);
    }

    private static void printTime(String msg, long startTime) {
        Gdx.app.log("AssetLoader", msg + " took " + (System.currentTimeMillis() - startTime) + "ms");
    }

    public static Skin getSkin() {
        return sSkin;
    }

    public static AssetManager getManager() {
        return sAssetManager;
    }

    public static void dispose() {
        sAssetManager.dispose();
        sSkin.dispose();
        sFontShader.dispose();
    }

    public static void clearCache() {
        // Disposes every cached picture before clearing the map and resets the pending flag;
        // cached friend scores are kept.
        if (sFbTextures != null) {
            for (Texture texture : sFbTextures.values()) texture.dispose();
            sFbTextures.clear();
        }
        sIsWaitingForResponse = false;
    }

    /*
        Database stuff
    */

    public static Dao<Word, String> getDao() {
        return sDao;
    }

    public static void setLocalDao(Dao<LocalData, Integer> dao) {
        // Set from outside; LevelManager reads it for every local score query.
        sLocalDao = dao;
    }

    public static Dao<LocalData, Integer> getLocalDao() {
        return sLocalDao;
    }

    public static void setDatabaseProvider(DatabaseProvider provider) {
        sDatabaseProvider = provider;
    }

    public static DatabaseProvider getDatabaseProvider() {
        return sDatabaseProvider;
    }

    /*
        Facebook
     */
    public static FacebookIntegration getFacebookIntegration() {
        return sFacebookIntegration;
    }

    public static void setFacebookIntegration(FacebookIntegration fb) {
        sFacebookIntegration = fb;
    }

    public static NetRequest getNetRequest() {
        return sNetRequest;
    }

    public static void setOnlineDataReadyListener(OnlineDataReadyListener listener) {
        sOnlineDataReadyListener = listener;
    }

    public static String getTheme() {
        return sTheme;
    }

    /*
        Levels
     */
    public static String getLevelPath(String id) {
        // For theme "ice" and id "3" this gives "data/levels/ice/3.json".
        return "data/levels/" + sTheme + "/" + id + ".json";
    }

    public static String getWorldPath() {
        return "data/levels/" + sTheme;
    }

    /**
     * Theme "desert" starts at 0 and "ice" at 20, other themes at 0; loadTheme must run first,
     * since switching on a null string throws NullPointerException.
     */
    public static int getLevelOffset() {
        int offset = 0;
        switch (sTheme) {
            case "desert":
                offset += 0;
                break;
            case "ice":
                offset += 20;
                break;
        }
        return offset;
    }

}

package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.ArrayList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.frontend.request.BaseRequest;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.SerializableFavorite;

/**
 * The rider's favorite addresses, kept on the device (JSON in shared preferences), in the order
 * they were added. Names are unique, ignoring case; there is one Home (type 2) and one Work (type 1).
 */
public class FavoritesAddressRepository {

    static final String PREFS = "addresses";
    private static final String KEY = "favorites";
    private static final int TYPE_WORK = 1;
    private static final int TYPE_HOME = 2;
    private static final ViaLogger LOGGER = ViaLogger.getLogger(FavoritesAddressRepository.class);

    /** Home, or an empty Home slot. */
    public SerializableFavorite getHomeFavorite() {
        return getOfType(TYPE_HOME);
    }

    /** Work, or an empty Work slot. */
    public SerializableFavorite getWorkFavorite() {
        return getOfType(TYPE_WORK);
    }

    /** The custom favorites, and Home and Work too if withHomeAndWork. */
    public List<SerializableFavorite> getCustomFavorites(boolean withHomeAndWork) {
        List<SerializableFavorite> favorites = new ArrayList<>();
        for (SerializableFavorite favorite : read(KEY, SerializableFavorite.class)) {
            if (withHomeAndWork || (favorite.getType() != TYPE_HOME && favorite.getType() != TYPE_WORK)) {
                favorites.add(favorite);
            }
        }
        return favorites;
    }

    /** Adds the favorite: its row number (from 1), or -1 when its name or its Home/Work slot is taken. */
    public long add(SerializableFavorite favorite) {
        List<SerializableFavorite> favorites = read(KEY, SerializableFavorite.class);
        if (indexOf(favorites, favorite.getName()) >= 0
                || (favorite.getType() != 0 && !TextUtils.isEmpty(getOfType(favorite.getType()).getName()))) {
            return -1;
        }
        favorites.add(favorite);
        write(KEY, favorites);
        return favorites.size();
    }

    /** Puts the new favorite in the original's place: the rows changed (0 if the original is gone or the new name is taken). */
    public long edit(SerializableFavorite original, SerializableFavorite favorite) {
        List<SerializableFavorite> favorites = read(KEY, SerializableFavorite.class);
        int index = indexOf(favorites, original.getName());
        int taken = indexOf(favorites, favorite.getName());
        if (index < 0 || (taken >= 0 && taken != index)) {
            return 0;
        }
        favorites.set(index, favorite);
        write(KEY, favorites);
        return 1;
    }

    /** Whether a favorite of that name was there (and is now deleted). */
    public boolean deleteFavorite(String name) {
        List<SerializableFavorite> favorites = read(KEY, SerializableFavorite.class);
        int index = indexOf(favorites, name);
        if (index < 0) {
            return false;
        }
        favorites.remove(index);
        write(KEY, favorites);
        return true;
    }

    private SerializableFavorite getOfType(int type) {
        for (SerializableFavorite favorite : read(KEY, SerializableFavorite.class)) {
            if (favorite.getType() == type) {
                return favorite;
            }
        }
        return new SerializableFavorite(0, 0, "", type, "");
    }

    private static int indexOf(List<SerializableFavorite> favorites, String name) {
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    private static SharedPreferences prefs() {
        return ViaRiderApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The list kept under the key (empty when none, or when it can't be read). */
    static <T> List<T> read(String key, Class<T> type) {
        String json = prefs().getString(key, null);
        if (json != null) {
            try {
                return BaseRequest.MAPPER.readValue(json,
                        BaseRequest.MAPPER.getTypeFactory().constructCollectionType(ArrayList.class, type));
            } catch (JsonProcessingException e) {
                LOGGER.error("Can't read " + key, e);
            }
        }
        return new ArrayList<>();
    }

    static void write(String key, List<?> list) {
        try {
            prefs().edit().putString(key, BaseRequest.MAPPER.writeValueAsString(list)).apply();
        } catch (JsonProcessingException e) {
            LOGGER.error("Can't save " + key, e);
        }
    }
}

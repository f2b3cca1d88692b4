package via.rider.infra.utils;

import java.util.List;
import java.util.Objects;

public final class ListUtils {

    private ListUtils() {
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** True when the list holds exactly one element, equal to the given one. */
    public static <T> boolean isSingleElementList(List<T> list, T element) {
        return list != null && list.size() == 1 && Objects.equals(list.get(0), element);
    }
}

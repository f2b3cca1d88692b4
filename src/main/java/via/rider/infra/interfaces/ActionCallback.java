package via.rider.infra.interfaces;

import androidx.annotation.Nullable;

/** A callback that receives one value. */
public interface ActionCallback<T> {

    void call(@Nullable T data);
}

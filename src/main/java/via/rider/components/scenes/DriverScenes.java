package via.rider.components.scenes;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.transition.Scene;

import smart.detroit.R;

/**
 * The ride's vehicle row (icon, identifier, the service's note and the pickup number) as two
 * scenes of one frame: stacked, or in a line beside the scan and boarding entries. Each scene
 * keeps its own views, so what was set on them stays when it is entered again.
 */
public final class DriverScenes {

    private DriverScenes() {
    }

    abstract static class DriverScene {

        private final Scene scene;
        private final LinearLayout row;

        DriverScene(FrameLayout root, int orientation) {
            row = (LinearLayout) LayoutInflater.from(root.getContext()).inflate(R.layout.driver_scene, root, false);
            row.setOrientation(orientation);
            scene = new Scene(root, row);
        }

        public Scene getScene() {
            return scene;
        }

        public ImageView getVanIconView() {
            return row.findViewById(R.id.ivVanIcon);
        }

        public TextView getPickupNumberView() {
            return row.findViewById(R.id.tvPickupNumber);
        }

        public TextView getVanIdentifierView() {
            return row.findViewById(R.id.tvVanIdentifier);
        }

        public TextView getViaCleView() {
            return row.findViewById(R.id.tvViaCle);
        }
    }

    public static final class VerticalScene extends DriverScene {

        public VerticalScene(FrameLayout root) {
            super(root, LinearLayout.VERTICAL);
        }
    }

    public static final class HorizontalScene extends DriverScene {

        public HorizontalScene(FrameLayout root) {
            super(root, LinearLayout.HORIZONTAL);
        }
    }
}

package via.rider.components.map;

import androidx.transition.AutoTransition;

/** How the ride's driver row moves between its vertical and horizontal scenes: fade out, move, fade in. */
public class DriverSceneTransition extends AutoTransition {
}

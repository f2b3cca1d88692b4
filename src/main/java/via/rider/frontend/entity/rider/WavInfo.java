package via.rider.frontend.entity.rider;

import java.io.Serializable;

/** The service's wheelchair accessible vehicle (WAV) option: its title and whether the rider asks for one. */
public class WavInfo implements Serializable {

    private String wavTitle;
    private boolean wav;

    public String getWavTitle() {
        return wavTitle;
    }

    public boolean isWav() {
        return wav;
    }
}

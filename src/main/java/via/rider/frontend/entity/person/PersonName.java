/*
 * A rider's name as three strings, set once by the public constructor and then only read; being
 * Serializable lets it sit inside the serializable RiderInfo.
 */
package via.rider.frontend.entity.person;

import java.io.Serializable;

public class PersonName implements Serializable {

    private String firstName;
    private String lastName;
    private String middleName;

    /**
     * Called nowhere in this class, so it leaves all three names null.
     */
    private PersonName() {
    }

    public PersonName(String firstName, String lastName, String middleName) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.middleName = middleName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}

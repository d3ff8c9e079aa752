/*
 * Holds up to four string variants of one picture and picks one by preferred size, falling back
 * through the others when the preferred one is missing. Each picker treats null and zero-length
 * strings alike as absent, so a field set to "" is skipped just as an unset one is. The class is
 * Serializable with a fixed version number, so instances can be passed or stored in serialized
 * form.
 */
package renneren.com.o2o.base.model;

import java.io.Serializable;

public class MultiSizeImage implements Serializable {
    private static final long serialVersionUID = 1L;
    public String bigPicture;
    public String smallPicture;
    public String mediumPicture;
    public String original;

    /**
     * True only when all four strings are null or empty; when it is false, each picker below
     * returns a non-null value.
     */
    public boolean empty() {
        return (mediumPicture == null || mediumPicture.length() <= 0) && (bigPicture == null || bigPicture.length() <= 0)&&
                (smallPicture == null || smallPicture.length() <= 0) &&(original == null || original.length() <= 0);
    }

    /**
     * Preference order is medium, big, small, original; for example, with only smallPicture and
     * original set it returns smallPicture. Returns null exactly when empty() is true.
     */
    public String m() {
        return mediumPicture != null && mediumPicture.length() > 0 ? mediumPicture :
                bigPicture != null && bigPicture.length() > 0 ? bigPicture :
                    smallPicture != null && smallPicture.length() > 0 ? smallPicture :
                        original != null && original.length() > 0 ? original :null;
    }

    /**
     * Preference order is small, medium, big, original.
     */
    public String s() {
        return smallPicture != null && smallPicture.length() > 0 ? smallPicture :
                mediumPicture != null && mediumPicture.length() > 0 ? mediumPicture :
                        bigPicture != null && bigPicture.length() > 0 ? bigPicture :
                                original != null && original.length() > 0 ? original :null;
    }

    /**
     * Preference order is big, medium, small, original.
     */
    public String l() {
        return bigPicture != null && bigPicture.length() > 0 ? bigPicture :
                mediumPicture != null && mediumPicture.length() > 0 ? mediumPicture :
                        smallPicture != null && smallPicture.length() > 0 ? smallPicture :
                                original != null && original.length() > 0 ? original :null;
    }

    /**
     * Preference order is original, big, medium, small, so the original is used whenever it is
     * present.
     */
    public String o() {
        return original != null && original.length() > 0 ?original :
                bigPicture != null && bigPicture.length() > 0 ? bigPicture :
                    mediumPicture != null && mediumPicture.length() > 0 ? mediumPicture :
                        smallPicture != null && smallPicture.length() > 0 ? smallPicture :null;
    }
}

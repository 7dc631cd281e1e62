/*
 * Stand-in for the maker's image-recognition SDK (com.baidu.recimage, not served by any registry):
 * the filter a spoken request puts on the faces to pick. Fields read by the Cast app's drawers.
 */
package com.baidu.recimage;

import java.io.Serializable;

/**
 * Which face the viewer asked about; -1 in a field means any.
 */
public class SpecialInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Position: 0 left, 1 right, 2 middle. */
    public int loc = -1;
    /** 0 male, 1 female. */
    public int gender = -1;
    /** 0 wears glasses, 1 does not. */
    public int glasses = -1;
    /** 0 yellow, 1 white, 2 black, 3 arab. */
    public int race = -1;

    /**
     * Builds a SpecialInfo; fields not set stay -1.
     */
    public static class Builder {
        private final SpecialInfo info = new SpecialInfo();

        public Builder setTarget(int loc) {
            info.loc = loc;
            return this;
        }

        public Builder setGender(int gender) {
            info.gender = gender;
            return this;
        }

        public Builder setGlasses(int glasses) {
            info.glasses = glasses;
            return this;
        }

        public Builder setRace(int race) {
            info.race = race;
            return this;
        }

        public SpecialInfo build() {
            SpecialInfo out = new SpecialInfo();
            out.loc = info.loc;
            out.gender = info.gender;
            out.glasses = info.glasses;
            out.race = info.race;
            return out;
        }
    }
}

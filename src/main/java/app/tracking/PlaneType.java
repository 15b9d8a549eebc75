package app.tracking;

/// Classification of detected planes
public enum PlaneType {
               /**
                * Declaration order sets the ordinals: UNKOWN is 0 and GROUND is 1.
                */
               UNKOWN,
               GROUND
}

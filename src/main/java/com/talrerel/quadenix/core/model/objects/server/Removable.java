package com.talrerel.quadenix.core.model.objects.server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The ids of the items of a table the server removed since the last download. */
public class Removable implements Serializable {
    public final List<Long> ids;

    public Removable(final List<Long> ids) {
        this.ids = ids == null ? new ArrayList<Long>() : ids;
    }
}

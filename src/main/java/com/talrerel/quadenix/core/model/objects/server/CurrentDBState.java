package com.talrerel.quadenix.core.model.objects.server;

import java.io.Serializable;

/** The state of the local cache: how far its download went, and the sizes it last had. */
public class CurrentDBState implements Serializable {
    public boolean isApiDownloadFinished;
    public boolean isPostProcessFinished;
    public long lastJsonSize;
    public long lastEstimatedDocumentSize;
}

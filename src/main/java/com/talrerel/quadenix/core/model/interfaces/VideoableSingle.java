package com.talrerel.quadenix.core.model.interfaces;

import com.talrerel.quadenix.core.model.objects.server.VideoFile;

/** A documentable with one video file. */
public interface VideoableSingle extends Documentable {
    VideoFile videoFile();

    void setVideo(VideoFile videoFile);
}

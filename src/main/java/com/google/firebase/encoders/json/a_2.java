/*
 * ObjectEncoder with two shared instances: b (a = 0) forwards to JsonDataEncoderBuilder and c (a =
 * 1) forwards to ProtobufEncoder.Builder, and object2 must be an ObjectEncoderContext.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.ProtobufEncoder;

public final class a_2
implements ObjectEncoder {
    public final int a;
    public static final a_2 b = new a_2(0);
    public static final a_2 c = new a_2(1);

    public a_2(int n) {
        this.a = n;
    }

    @Override
    public final void a(Object object, Object object2) {
        switch (this.a) {
            default: {
                ProtobufEncoder.Builder.b(object, (ObjectEncoderContext) object2);
                return;
            }
            // Only a = 0 reaches the line below; every other value, c's 1 included, returned
            // above.
            case 0:
        }
        JsonDataEncoderBuilder.b(object, (ObjectEncoderContext) object2);
    }
}

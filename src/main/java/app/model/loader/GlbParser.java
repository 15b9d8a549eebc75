/*
 * Splits a binary glTF container held in a ByteBuffer into its JSON document and binary payload.
 * The 12-byte header is checked for the expected magic value and version, and its length field
 * bounds the chunk walk. Each chunk is dispatched by type: the JSON chunk is parsed and returned,
 * and the binary chunk is copied into the asset's BinaryChunk. Subclasses call parseGlb from their
 * load methods.
 */
package app.model.loader;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import app.asset2.TypedAsset;
import asset.AssetHandle;
import app.json2.Json;
import app.json2.JsonObject;
import model.Model2;
import source.BinaryChunk;
import util.AppUtils;

public abstract class GlbParser<GraphicClass extends AssetHandle> extends AbstractModelLoader<ByteBuffer, Model2, GraphicClass, BinaryChunk<GraphicClass>>   {


  public GlbParser(ModelLoader<Model2, ? extends GraphicClass> resourceLoader)
  {
    super(resourceLoader);
  }
  public final JsonObject parseGlb(TypedAsset<ByteBuffer> glbAsset)
  {
    JsonObject jsonObject = null;
    // Header integers are read in the buffer's current byte order at absolute offsets 0, 4 and 8.
    int magic = ((ByteBuffer)glbAsset.content).getInt(0);
    if (magic != MAGIC) {
      throw new LoadException(GlbParser.class, android.support.v4.media.session.SharedHelpers.appendAndGet(ModelHelpers.newBuilderFrom(
               "The file : "), glbAsset.name, " is not a GLB file"));
    }
    if (((ByteBuffer)glbAsset.content).getInt(4) != SUPPORTED_VERSION) {
      throw new LoadException(GlbParser.class, android.support.v4.media.session.SharedHelpers.appendAndGet(ModelHelpers.newBuilderFrom(
               "The version of "), glbAsset.name, " is not yet supported"));
    }
    int fileLength = ((ByteBuffer)glbAsset.content).getInt(8);
    int offset = 12;
    // Each chunk: 4-byte length, 4-byte type, then the payload
    while (offset < fileLength) {
      int chunkSize = ((ByteBuffer)glbAsset.content).getInt(offset);
      offset += 4;
      int chunkType = ((ByteBuffer)glbAsset.content).getInt(offset);
      // Rejects a negative size or a payload that would run past the buffer limit. The payload
      // starts at offset + 4 because offset now points at the type field.
      if (chunkSize < 0 || chunkSize > ((Buffer)glbAsset.content).limit() - (offset + 4)) {
        throw new LoadException(GlbParser.class, ModelHelpers.newBuilderFrom(
               "The file : ").append(glbAsset.name).append(" has an invalid chunk length").toString());
      }
      switch (chunkType) {
      case CHUNK_JSON:
        // Decoded with the platform default charset from the buffer's backing array, which the
        // buffer must have.
        String jsonString = new String(((ByteBuffer)glbAsset.content).array(), offset + 4, chunkSize);
        jsonObject = Json.parse(jsonString).asObject();
        break;
      case CHUNK_BINARY:
        ((BinaryChunk)glbAsset.loader).data = new byte[chunkSize];
        ((Buffer)glbAsset.content).position(offset + 4);
        ((ByteBuffer)glbAsset.content).get(((BinaryChunk)glbAsset.loader).data, 0, chunkSize);
        break;
      default:
        AppUtils.logError(ModelHelpers.newBuilderFrom(
              "GLBModelREader: The ").append(((ByteBuffer)glbAsset.content).getInt(offset)).append(" case is not supported yet").toString());
      }
      // Skips the type field and the payload. For example, a chunk starting at 12 with size 100
      // puts the next chunk at 120.
      offset += chunkSize + 4;
    }
    // Null when no JSON chunk was found; with several JSON chunks, the last one wins.
    return jsonObject;
  }

  private static final int MAGIC = 1179937895;
  private static final int SUPPORTED_VERSION = 2;
  private static final int CHUNK_JSON = 1313821514;
  private static final int CHUNK_BINARY = 5130562;
}

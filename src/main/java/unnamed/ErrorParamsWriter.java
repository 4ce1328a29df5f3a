/*
 * Writes a "params" JSON object that holds error_description only when the description is
 * non-null, so a null description yields an empty object. It writes a name first, so the writer
 * must be inside an enclosing object.
 */
package unnamed;

import android.util.JsonWriter;

import java.io.IOException;

/**
 * Error事件参数写入类
 */
public final class ErrorParamsWriter implements JsonWritable {
  /** 异常描述 */
  public final String errorDescription;

  public ErrorParamsWriter(String errorDescription) {
    this.errorDescription = errorDescription;
  }

  @Override
  public final void writeTo(JsonWriter writer) throws IOException {
    Object ignored = JsonEventSupport.instance;
    writer.name("params").beginObject();
    String errorDescription = this.errorDescription;
    if (errorDescription != null) {
      writer.name("error_description").value(errorDescription);
    }
    writer.endObject();
  }
}

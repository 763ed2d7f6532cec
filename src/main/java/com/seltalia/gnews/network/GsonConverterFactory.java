/*
 * Converts Retrofit request and response bodies to and from JSON with one shared Gson instance.
 * Request bodies are always written as UTF-8 JSON. Response bodies are read through the body's own
 * char stream, which is closed once parsing ends.
 */
package com.seltalia.gnews.network;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * gson转化工厂
 */
public class GsonConverterFactory extends Converter.Factory {

  /**
   * Create an instance using a default {@link Gson} instance for conversion. Encoding to JSON and
   * decoding from JSON (when no charset is specified by a header) will use UTF-8.
   */
  public static GsonConverterFactory createDefault() {
    return create(new Gson());
  }

  /**
   * Create an instance using {@code gson} for conversion. Encoding to JSON and
   * decoding from JSON (when no charset is specified by a header) will use UTF-8.
   */
  public static GsonConverterFactory create(Gson gson) {
    return new GsonConverterFactory(gson);
  }

  private final Gson gson;

  private GsonConverterFactory(Gson gson) {
    // Checked here because every converter reuses this Gson; a null would otherwise only fail at
    // the first request.
    if (gson == null) throw new NullPointerException("gson == null");
    this.gson = gson;
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type,
      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    // One converter is created per declared type, so Gson serializes using that generic type
    // rather than the value's runtime class.
    return new GsonRequestBodyConverter<>(gson, type);
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type,
      Annotation[] annotations, Retrofit retrofit) {
    return new GsonResponseBodyConverter<>(gson, type);
  }

  final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
    private final Charset charset = Charset.forName("UTF-8");
    private final Gson gson;
    private final Type type;

    GsonRequestBodyConverter(Gson gson, Type type) {
      this.gson = gson;
      this.type = type;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
      Buffer buffer = new Buffer();
      // The writer encodes to UTF-8 into an in-memory buffer, and flush is needed to push buffered
      // characters into it before the bytes are read.
      Writer writer = new OutputStreamWriter(buffer.outputStream(), charset);
      gson.toJson(value, type, writer);
      writer.flush();
      // readByteString drains the buffer, so the body holds exactly the serialized bytes with the
      // fixed JSON media type.
      return RequestBody.create(mediaType, buffer.readByteString());
    }
  }

  final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    GsonResponseBodyConverter(Gson gson, Type type) {
      this.gson = gson;
      this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
      // charStream uses the response's declared charset, falling back to UTF-8.
      Reader reader = value.charStream();
      try {
        // An empty body makes Gson return null, and malformed JSON throws; either way the finally
        // block still closes the reader.
        return gson.fromJson(reader, type);
      } finally {
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
            // A failure to close is only printed, so the parsed value is still returned.
            e.printStackTrace();
          }
        }
      }
    }
  }
}

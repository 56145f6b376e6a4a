/*
 * Lets Spring's RestTemplate turn image response bodies into Android Bitmap objects, and only
 * reads them. RestTemplate calls canRead with the target class, which passes only when that class
 * is exactly Bitmap, and then calls read to decode the body stream. Writing is refused: canWrite
 * always returns false and write throws.
 */
package com.ce.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

public class BitMapMessageConverter implements HttpMessageConverter<Bitmap> {

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        // A new list is built on each call. canRead ignores the media type, so this list does not
        // filter what this converter reads.
        List<MediaType> supportedMediaType = new ArrayList<MediaType>();
        supportedMediaType.add(new MediaType("image", "png"));
        supportedMediaType.add(new MediaType("image", "jpg"));
        supportedMediaType.add(new MediaType("image", "bmp"));
        supportedMediaType.add(new MediaType("image", "jpeg"));
        return supportedMediaType;
    }

    /**
     * Uses exact class equality, so only a target of Bitmap.class itself matches.
     */
    public boolean supports(Class<? extends Object> clazz) {
        return Bitmap.class.equals(clazz);
    }

    @Override
    public Bitmap read(Class<? extends Bitmap> clazz, HttpInputMessage inputMessage) throws IOException,
            HttpMessageNotReadableException {
        // BitmapFactory returns null when the bytes cannot be decoded, so a caller can get a null
        // Bitmap instead of an exception.
        return BitmapFactory.decodeStream(inputMessage.getBody());
    }

    @Override
    public void write(Bitmap t, MediaType contentType, HttpOutputMessage outputMessage) throws IOException,
            HttpMessageNotWritableException {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public boolean canRead(Class<?> clazz, MediaType mediaType) {
        return supports(clazz);
    }

    @Override
    public boolean canWrite(Class<?> clazz, MediaType mediaType) {
        return false;
    }
}

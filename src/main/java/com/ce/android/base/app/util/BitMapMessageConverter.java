/*
 * A Spring HTTP message converter that decodes PNG, JPG, BMP and JPEG response bodies into Android
 * Bitmap objects with BitmapFactory; it only reads and refuses to write.
 */
package com.ce.android.base.app.util;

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
        List<MediaType> mMediaType = new ArrayList<MediaType>();
        mMediaType.add(new MediaType("image", "png"));
        mMediaType.add(new MediaType("image", "jpg"));
        mMediaType.add(new MediaType("image", "bmp"));
        mMediaType.add(new MediaType("image", "jpeg"));
        
        return mMediaType;
    }
    
    public boolean supports(Class<? extends Object> clazz) {
        // Only the exact Bitmap class matches; subclasses do not.
        return Bitmap.class.equals(clazz);
    }
    
    @Override
    public Bitmap read (Class < ? extends Bitmap > clazz, HttpInputMessage inputMessage)
    throws IOException, HttpMessageNotReadableException {
        // BitmapFactory.decodeStream returns null when the body cannot be decoded, so callers may
        // get null instead of an exception.
        return BitmapFactory.decodeStream(inputMessage.getBody());
    }
    
    @Override
    public void write(Bitmap t, MediaType contentType, HttpOutputMessage outputMessage)
    throws IOException, HttpMessageNotWritableException {
        throw new UnsupportedOperationException("Not implemented");
    }
    
    @Override
    public boolean canRead(Class<?> clazz, MediaType mediaType) {
        // The media type is ignored, so any response is decoded whenever a Bitmap is requested.
        return supports(clazz);
    }
    
    @Override
    public boolean canWrite(Class<?> clazz, MediaType mediaType) {
        // Always false, so Spring never picks this converter for writing and write is never
        // reached through it.
        return false;
    }
}

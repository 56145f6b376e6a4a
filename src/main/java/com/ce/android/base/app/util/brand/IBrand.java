/*
 * Contract for reading and replacing the current brand properties object.
 */
package com.ce.android.base.app.util.brand;

public interface IBrand {
    IBrandProperties getBrand();
    void setBrand(IBrandProperties brand);
}

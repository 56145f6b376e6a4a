package com.ce.sdk.domain.checkIn;

/*
 * POJO abstract class for all request json to be mapped
 * This class has no member
 */
public abstract class Request {

}

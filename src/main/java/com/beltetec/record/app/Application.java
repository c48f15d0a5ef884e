/*
 * Application subclass with no members; it keeps the platform's default behaviour.
 */
package com.beltetec.record.app;

public class Application extends android.app.Application{
}

/*
 * An empty Thread subclass whose start runs Thread's default run, which does nothing without a
 * Runnable.
 */
package com.jallarex.wanzhongbus.thread;

public class BusSiteQueryThread extends Thread implements Runnable {

}

package com.sellazo.iar_community;

import h.a.c.a;

/**
 * Declares nothing of its own; all behaviour comes from the superclass.
 */
public class Application extends a {
}

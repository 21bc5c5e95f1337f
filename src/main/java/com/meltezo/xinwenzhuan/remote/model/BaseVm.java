package com.meltezo.xinwenzhuan.remote.model;

/**
 * Base of the server's view models. Subclasses are plain Gson-mapped data; nothing here is read
 * by the callers.
 */
public abstract class BaseVm {
}

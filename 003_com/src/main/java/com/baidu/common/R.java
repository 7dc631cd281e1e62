package com.baidu.common;

public final class R {

    private R() {
    }
}

package com.veldavan.face.config;

import java.util.List;

/**
 * The wishControlBiz of a zimInit answer: the spoken-intent steps of a wish verify.
 */
public class WishConfig {
    public List<WishContent> wishContent;

    public static class WishContent {
        public String recognizeType;
        public List<String> content;
    }
}

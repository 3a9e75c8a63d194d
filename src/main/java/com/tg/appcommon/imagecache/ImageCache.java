package com.tg.appcommon.imagecache;

/**
 * Key-value cache contract. Implementations choose eviction and what size and maxSize count.
 */
public interface ImageCache<K, V> {
    /**
     * 从缓存区域中获取值
     *
     * @param key K
     * @return value
     */
    V get(K key);

    /**
     * 添加元素进入缓存区域
     *
     * @param k K
     * @param v V
     */
    V put(K k, V v);

    int size();

    int maxSize();

    /**
     * 移除缓存
     *
     * @param key K
     * @return value
     */
    V remove(K key);

    /**
     * 清理缓存卡槽
     */
    void clear();
}

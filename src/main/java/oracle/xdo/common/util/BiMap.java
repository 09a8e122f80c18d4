/*
 * A two-way lookup built once from a map: the constructor copies every entry into a forward and a
 * reverse HashMap, and getKey reads the reverse one.
 */
package oracle.xdo.common.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BiMap<K, V> implements Serializable {
    
    private Map<K, V> mMap = null;
    private Map<V, K> mReverseMap = null;
    
    public BiMap(Map<K, V> pMap) {
        mMap = new HashMap<K, V>(pMap.size());
        mReverseMap = new HashMap<V, K>(pMap.size());
        
        for (K key:pMap.keySet()) {
            mMap.put(key, pMap.get(key));
            // When keys share a value, the key put last wins in the reverse map.
            mReverseMap.put(pMap.get(key), key);
        }
    }
    
    public V getValue(K pKey) {
        return mMap.get(pKey);
    }
    
    public K getKey(V pValue) {
        return mReverseMap.get(pValue);
    }
    
}

/*
 * resolve() makes one pass over the characters to apply the explicit codes. It then hands each run
 * of equal level, with BN skipped, to resolveRun for the weak and neutral rules, and raises levels
 * by the implicit rules. Its results replace mStr, mLevels and mTypes on each call, and the
 * getters return those arrays as they are. Types set with changeType stay in force for every later
 * call. reorder() uses only the string and levels passed to it.
 */
package oracle.xdo.common.lang;

import java.util.HashMap;

/**
 * The Unicode bidirectional algorithm (UAX #9, explicit embeddings and overrides, without
 * isolates) for one paragraph. resolve() drops the explicit formatting characters and gives,
 * for each remaining character, its embedding level and resolved type; reorder() turns a
 * resolved string into display order. Types are numbered as below; changeType overrides the
 * type of a character.
 */
public class BidiUnicode
{
  public static final byte L = 0, LRE = 1, LRO = 2, R = 3, AL = 4, RLE = 5, RLO = 6, PDF = 7,
    EN = 8, ES = 9, ET = 10, AN = 11, CS = 12, NSM = 13, BN = 14, B = 15, S = 16, WS = 17, ON = 18;

  // java.lang.Character directionality values 0..22 in the numbering above
  private static final byte[] JAVA_TYPES =
    {L, R, AL, EN, ES, ET, AN, CS, NSM, BN, B, S, WS, ON, LRE, LRO, RLE, RLO, PDF, ON, ON, ON, ON};

  /**
   * A character's mirror is found by flipping the lowest bit of its index: '(' at 0 gives ')' at
   * 1, and '>' at 3 gives '<' at 2.
   */
  private static final String MIRRORS = "()<>[]{}\u00ab\u00bb\u2039\u203a";

  private final HashMap<Integer, Byte> mOverrides = new HashMap<Integer, Byte>();
  private XDOChar[] mStr;
  private byte[] mLevels;
  private byte[] mTypes;

  public void changeType(int ch, byte type)
  {
    mOverrides.put(ch, type);
  }

  private byte typeOf(char ch)
  {
    Byte t = mOverrides.get((int)ch);
    if (t != null)
      return t;
    int d = Character.getDirectionality(ch);
    // A directionality outside the table, such as -1 for undefined characters, counts as L.
    return d >= 0 && d < JAVA_TYPES.length ? JAVA_TYPES[d] : L;
  }

  private static boolean isExplicit(byte t)
  {
    return t == LRE || t == RLE || t == LRO || t == RLO || t == PDF;
  }

  public void resolve(XDOChar[] chars, int paraLevel)
  {
    int n = chars.length, m = 0;
    XDOChar[] kept = new XDOChar[n];
    byte[] types = new byte[n], levels = new byte[n];
    byte[] lvStack = new byte[64], ovStack = new byte[64];
    int sp = 0, overflow = 0, level = paraLevel;
    byte ovr = ON;
    // X1-X8: embedding levels; explicit codes are dropped (X9)
    for (int i = 0; i < n; i++)
    {
      byte t = typeOf(chars[i].ch);
      if (t == RLE || t == LRE || t == RLO || t == LRO)
      {
        // Gives the next odd level for RLE/RLO and the next even level for LRE/LRO: from level 0
        // these are 1 and 2, and from level 1 they are 3 and 2.
        int nl = (t == RLE || t == RLO) ? (level + 1) | 1 : (level + 2) & ~1;
        // A new level above 61, or any push once overflow has begun, is only counted. The matching
        // PDFs then cancel these pushes before any real level is popped.
        if (nl <= 61 && overflow == 0)
        {
          lvStack[sp] = (byte)level;
          ovStack[sp++] = ovr;
          level = nl;
          // Under an override, the characters up to the matching PDF take type R or L; ON means no
          // override.
          ovr = t == RLO ? R : t == LRO ? L : ON;
        }
        else
          overflow++;
        continue;
      }
      if (t == PDF)
      {
        if (overflow > 0)
          overflow--;
        else if (sp > 0)
        {
          level = lvStack[--sp];
          ovr = ovStack[sp];
        }
        continue;
      }
      // A paragraph separator is kept, but it resets the level and clears the stack and the
      // overflow count.
      if (t == B)
      {
        level = paraLevel;
        sp = overflow = 0;
        ovr = ON;
      }
      else if (ovr != ON && t != BN)
        t = ovr;
      kept[m] = chars[i];
      types[m] = t;
      levels[m++] = (byte)level;
    }
    mStr = new XDOChar[m];
    System.arraycopy(kept, 0, mStr, 0, m);
    mTypes = new byte[m];
    mLevels = new byte[m];
    // the rules run over the characters that are not BN
    int[] idx = new int[m];
    int k = 0;
    for (int i = 0; i < m; i++)
    {
      mTypes[i] = types[i];
      if (types[i] != BN)
        idx[k++] = i;
    }
    for (int s = 0; s < k; )
    {
      int e = s + 1, lv = levels[idx[s]];
      while (e < k && levels[idx[e]] == lv)
        e++;
      // sor and eor come from the higher of the run's level and the level beside it, using the
      // paragraph level at either end. For example, a level-1 run after level 0 gets sor R,
      // because the maximum, 1, is odd.
      int prev = s == 0 ? paraLevel : levels[idx[s - 1]];
      int next = e == k ? paraLevel : levels[idx[e]];
      resolveRun(idx, s, e, lv, (Math.max(prev, lv) & 1) == 0 ? L : R,
                 (Math.max(next, lv) & 1) == 0 ? L : R);
      s = e;
    }
    for (int i = 0; i < k; i++)
      mLevels[idx[i]] = levels[idx[i]];
    // I1-I2
    for (int i = 0; i < m; i++)
    {
      // BN takes the already final level of the character before it. At an even level, R rises by
      // one and AN or EN by two; at an odd level, L, AN and EN rise by one.
      byte t = mTypes[i];
      if (t == BN)
        mLevels[i] = i == 0 ? (byte)paraLevel : mLevels[i - 1];
      else if ((mLevels[i] & 1) == 0)
        mLevels[i] += t == R ? 1 : (t == AN || t == EN) ? 2 : 0;
      else if (t == L || t == AN || t == EN)
        mLevels[i]++;
    }
    // L1: separators and the white space before them or at the end take the paragraph level
    for (int i = m - 1, trailing = 1; i >= 0; i--)
    {
      // The type is looked up again from the character because N1 has already turned whitespace
      // and separators into L or R in mTypes. Since trailing starts at 1, whitespace at the end of
      // the string also takes the paragraph level.
      byte t = typeOf(mStr[i].ch);
      if (t == S || t == B)
      {
        mLevels[i] = (byte)paraLevel;
        trailing = 1;
      }
      else if (trailing == 1 && (t == WS || t == BN))
        mLevels[i] = (byte)paraLevel;
      else
        trailing = 0;
    }
  }

  private byte t(int[] idx, int i)
  {
    return mTypes[idx[i]];
  }

  private void set(int[] idx, int i, byte type)
  {
    mTypes[idx[i]] = type;
  }

  private void resolveRun(int[] idx, int s, int e, int level, byte sor, byte eor)
  {
    byte strong = sor;
    for (int i = s; i < e; i++)
    {
      byte t = t(idx, i);
      // A mark takes the type of the character before it, as already resolved, or sor at the start
      // of the run.
      if (t == NSM)  // W1
        set(idx, i, t = i == s ? sor : t(idx, i - 1));
      if (t == L || t == R || t == AL)
        strong = t;
      else if (t == EN && strong == AL)  // W2
        set(idx, i, AN);
    }
    for (int i = s; i < e; i++)  // W3
      if (t(idx, i) == AL)
        set(idx, i, R);
    // Only interior positions are tested, because W4 needs a neighbour on both sides: EN ES EN
    // becomes EN EN EN, while EN CS AN stays as it is.
    for (int i = s + 1; i < e - 1; i++)  // W4
    {
      byte t = t(idx, i), p = t(idx, i - 1), nx = t(idx, i + 1);
      if (t == ES && p == EN && nx == EN)
        set(idx, i, EN);
      else if (t == CS && p == nx && (p == EN || p == AN))
        set(idx, i, p);
    }
    for (int i = s; i < e; i++)  // W5
    {
      if (t(idx, i) != ET)
        continue;
      int j = i;
      while (j < e && t(idx, j) == ET)
        j++;
      // A whole sequence of ET becomes EN when an EN touches it on either side within the run.
      if ((i > s && t(idx, i - 1) == EN) || (j < e && t(idx, j) == EN))
        for (int x = i; x < j; x++)
          set(idx, x, EN);
      i = j - 1;
    }
    // Tracking starts again from sor; AL is gone after W3, so only L and R count.
    strong = sor;
    for (int i = s; i < e; i++)
    {
      byte t = t(idx, i);
      if (t == ES || t == ET || t == CS)  // W6
        set(idx, i, ON);
      else if (t == L || t == R)
        strong = t;
      else if (t == EN && strong == L)  // W7
        set(idx, i, L);
    }
    for (int i = s; i < e; i++)  // N1-N2
    {
      if (!isNeutral(t(idx, i)))
        continue;
      int j = i;
      while (j < e && isNeutral(t(idx, j)))
        j++;
      byte before = i == s ? sor : strongOf(t(idx, i - 1));
      byte after = j == e ? eor : strongOf(t(idx, j));
      // EN and AN count as R here. When the two sides agree, the neutrals take that direction;
      // otherwise they take the embedding direction, L at an even level and R at an odd one.
      byte dir = before == after ? before : (level & 1) == 0 ? L : R;
      for (int x = i; x < j; x++)
        set(idx, x, dir);
      i = j - 1;
    }
  }

  private static boolean isNeutral(byte t)
  {
    return t == B || t == S || t == WS || t == ON;
  }

  private static byte strongOf(byte t)
  {
    return t == EN || t == AN ? R : t;
  }

  public byte[] getResolvedLevels()
  {
    return mLevels;
  }

  public byte[] getResolvedTypes()
  {
    return mTypes;
  }

  public XDOChar[] getResolvedString()
  {
    return mStr;
  }

  /**
   * Puts str into display order (L2), mirroring paired characters at odd levels (L4); with
   * reorderCombClass, combining marks stay after their base character (L3).
   */
  public void reorder(XDOChar[] str, byte[] levels, boolean reorderCombClass)
  {
    int n = str.length, max = 0, minOdd = 64;
    // The levels are copied, so the caller's array is not changed, and they are swapped along with
    // the characters to stay aligned. The characters in str themselves are changed in place.
    byte[] lv = levels.clone();
    for (int i = 0; i < n; i++)
    {
      max = Math.max(max, lv[i]);
      if ((lv[i] & 1) != 0)
      {
        minOdd = Math.min(minOdd, lv[i]);
        int m = MIRRORS.indexOf(str[i].ch);
        if (m >= 0)
          str[i].ch = MIRRORS.charAt(m ^ 1);
      }
    }
    // From the highest level down to the lowest odd one, each maximal run at or above the current
    // level is reversed. With levels 0 1 2 2, positions 2-3 are reversed at level 2, then 1-3 at
    // level 1; with no odd level, minOdd stays 64 and nothing is reversed.
    for (int level = max; level >= minOdd; level--)
      for (int i = 0; i < n; i++)
      {
        if (lv[i] < level)
          continue;
        int j = i;
        while (j < n && lv[j] >= level)
          j++;
        for (int a = i, b = j - 1; a < b; a++, b--)
        {
          XDOChar c = str[a];
          str[a] = str[b];
          str[b] = c;
          byte x = lv[a];
          lv[a] = lv[b];
          lv[b] = x;
        }
        i = j;
      }
    if (!reorderCombClass)
      return;
    for (int i = 0; i < n; i++)
    {
      // After reversal, a run of nonspacing marks at an odd level comes before its base, so the
      // base at j is moved in front of the marks. If no character follows the marks, nothing
      // moves.
      if ((lv[i] & 1) == 0 || Character.getType(str[i].ch) != Character.NON_SPACING_MARK)
        continue;
      int j = i;
      while (j < n && (lv[j] & 1) != 0 && Character.getType(str[j].ch) == Character.NON_SPACING_MARK)
        j++;
      if (j < n)
      {
        XDOChar base = str[j];
        System.arraycopy(str, i, str, i + 1, j - i);
        str[i] = base;
      }
      i = j;
    }
  }
}

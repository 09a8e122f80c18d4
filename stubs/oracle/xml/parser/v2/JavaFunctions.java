// Stand-in for the outside XML parser API: the Java extension functions of stylesheets run on Saxon (XSLT 2.0).
// A namespace http://www.oracle.com/XSL/Transform/java/<class> names the public static methods of <class>, by name and arity;
// arguments and results are converted as the JDK's 1.0 processor does (string, number, boolean, Node, NodeList, Object).
package oracle.xml.parser.v2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.transform.TransformerFactory;
import net.sf.saxon.Configuration;
import net.sf.saxon.TransformerFactoryImpl;
import net.sf.saxon.dom.DocumentWrapper;
import net.sf.saxon.dom.NodeOverNodeInfo;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.wrapper.VirtualNode;
import net.sf.saxon.value.AnyExternalObject;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.DoubleValue;
import net.sf.saxon.value.EmptySequence;
import net.sf.saxon.value.Int64Value;
import net.sf.saxon.value.NumericValue;
import net.sf.saxon.value.ObjectValue;
import net.sf.saxon.value.SequenceExtent;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class JavaFunctions extends ExtensionFunctionDefinition {
  private static final String JAVA_NS = "http://www.oracle.com/XSL/Transform/java/";

  private final StructuredQName name;
  private final List<Method> methods = new ArrayList<Method>();
  private int min = Integer.MAX_VALUE, max;

  private JavaFunctions(String ns, String local) {
    name = new StructuredQName("", ns, local);
  }

  /** A Saxon factory knowing the methods of the classes that the stylesheet's namespaces name. */
  static TransformerFactory factory(Element root) {
    TransformerFactoryImpl f = new TransformerFactoryImpl();
    Configuration c = f.getConfiguration();
    NodeList all = root.getElementsByTagName("*");
    for (int i = -1; i < all.getLength(); i++) {
      NamedNodeMap a = (i < 0 ? root : all.item(i)).getAttributes();
      for (int j = 0; j < a.getLength(); j++) {
        String ns = a.item(j).getNodeValue();
        if (!a.item(j).getNodeName().startsWith("xmlns") || !ns.startsWith(JAVA_NS) || ns.length() == JAVA_NS.length())
          continue;
        Map<String, JavaFunctions> byName = new HashMap<String, JavaFunctions>();
        try {
          for (Method m : Class.forName(ns.substring(JAVA_NS.length())).getMethods())
            if (Modifier.isStatic(m.getModifiers())) {
              JavaFunctions fn = byName.get(m.getName());
              if (fn == null)
                byName.put(m.getName(), fn = new JavaFunctions(ns, m.getName()));
              fn.methods.add(m);
              fn.min = Math.min(fn.min, m.getParameterTypes().length);
              fn.max = Math.max(fn.max, m.getParameterTypes().length);
            }
        } catch (ClassNotFoundException e) {
          // an unknown class: its calls are reported when the stylesheet is compiled
        }
        for (JavaFunctions fn : byName.values())
          c.registerExtensionFunction(fn);
      }
    }
    return f;
  }

  public StructuredQName getFunctionQName() { return name; }
  public int getMinimumNumberOfArguments() { return min; }
  public int getMaximumNumberOfArguments() { return max; }
  public boolean hasSideEffects() { return true; }
  public SequenceType getResultType(SequenceType[] args) { return SequenceType.ANY_SEQUENCE; }

  public SequenceType[] getArgumentTypes() {
    SequenceType[] t = new SequenceType[max];
    Arrays.fill(t, SequenceType.ANY_SEQUENCE);
    return t;
  }

  public ExtensionFunctionCall makeCallExpression() {
    return new ExtensionFunctionCall() {
      public Sequence call(XPathContext cx, Sequence[] args) throws XPathException {
        for (Method m : methods) {
          Class<?>[] types = m.getParameterTypes();
          if (types.length != args.length)
            continue;
          Object[] in = new Object[args.length];
          for (int i = 0; i < in.length; i++)
            in[i] = toJava(args[i].materialize(), types[i]);
          try {
            return toXPath(m.invoke(null, in), cx.getConfiguration());
          } catch (InvocationTargetException e) {
            throw new XPathException(e.getCause());
          } catch (IllegalAccessException e) {
            throw new XPathException(e);
          }
        }
        throw new XPathException("No method " + name.getLocalPart() + " with " + args.length + " arguments");
      }
    };
  }

  private static Object toJava(GroundedValue v, Class<?> t) throws XPathException {
    Item first = v.head();
    if (t == String.class)
      return first == null ? "" : first.getStringValue();
    if (t == boolean.class || t == Boolean.class)
      return ExpressionTool.effectiveBooleanValue(v.iterate());
    if (t.isPrimitive() || Number.class.isAssignableFrom(t)) {
      double d = first instanceof NumericValue ? ((NumericValue) first).getDoubleValue() : number(first);
      if (t == int.class || t == Integer.class)
        return (int) d;
      if (t == long.class || t == Long.class)
        return (long) d;
      if (t == float.class || t == Float.class)
        return (float) d;
      return d;
    }
    if (first instanceof AnyExternalObject)
      return ((AnyExternalObject) first).getWrappedObject();
    if (first != null && !(first instanceof NodeInfo) && !Node.class.isAssignableFrom(t) && t != NodeList.class)
      return first instanceof NumericValue ? (Object) ((NumericValue) first).getDoubleValue()
          : first instanceof BooleanValue ? (Object) ((BooleanValue) first).getBooleanValue() : first.getStringValue();
    final List<Node> l = new ArrayList<Node>();
    for (Item i : v.asIterable())
      if (i instanceof NodeInfo)
        l.add(i instanceof VirtualNode ? (Node) ((VirtualNode) i).getRealNode() : NodeOverNodeInfo.wrap((NodeInfo) i));
    if (Node.class.isAssignableFrom(t))
      return l.isEmpty() ? null : l.get(0);
    return new NodeList() {
      public Node item(int i) { return i < l.size() ? l.get(i) : null; }
      public int getLength() { return l.size(); }
    };
  }

  private static double number(Item i) {
    try {
      return Double.parseDouble(i.getStringValue().trim());
    } catch (RuntimeException e) {
      return Double.NaN;
    }
  }

  private static Sequence toXPath(Object o, Configuration c) {
    if (o == null)
      return EmptySequence.getInstance();
    if (o instanceof String)
      return new StringValue((String) o);
    if (o instanceof Boolean)
      return BooleanValue.get((Boolean) o);
    if (o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte)
      return Int64Value.makeIntegerValue(((Number) o).longValue());
    if (o instanceof Number)
      return new DoubleValue(((Number) o).doubleValue());
    if (o instanceof Node)
      return node((Node) o, c);
    if (o instanceof NodeList) {
      List<Item> l = new ArrayList<Item>();
      for (int i = 0; i < ((NodeList) o).getLength(); i++)
        l.add(node(((NodeList) o).item(i), c));
      return SequenceExtent.makeSequenceExtent(l);
    }
    return new ObjectValue<Object>(o);
  }

  /** A DOM node as a Saxon node (the same node where it came from Saxon); a node outside any document or fragment is wrapped as a copy in a fragment. */
  private static Item node(Node n, Configuration c) {
    if (n instanceof NodeOverNodeInfo)
      return ((NodeOverNodeInfo) n).getUnderlyingNodeInfo();
    Node top = n instanceof Attr ? ((Attr) n).getOwnerElement() : n;
    if (top == null)
      return new StringValue(n.getNodeValue());
    while (top.getParentNode() != null)
      top = top.getParentNode();
    if (top.getNodeType() != Node.DOCUMENT_NODE && top.getNodeType() != Node.DOCUMENT_FRAGMENT_NODE) {
      top = n.getOwnerDocument().createDocumentFragment();
      n = top.appendChild(n.cloneNode(true));
    }
    return new DocumentWrapper(top, null, c).wrap(n);
  }
}

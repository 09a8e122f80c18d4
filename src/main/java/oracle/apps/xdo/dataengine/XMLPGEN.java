package oracle.apps.xdo.dataengine; public class XMLPGEN {}

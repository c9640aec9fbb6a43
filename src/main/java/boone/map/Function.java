/*
 * Defines a real function of one double with optional first and second derivatives, a reported
 * output range, cloning and XML storage, plus a set of concrete functions nested inside it.
 * Callers get an instance by class name through create or by a constructor, then call map, and
 * mapDerivative or mapSecondDerivative where a subclass overrides them; the base versions throw
 * NotImplemented. Parameters are public fields, written as attributes by toXML and read back by
 * fromXML. Composition and Scaled wrap other functions and clone them deeply, and the two splines
 * derive their curve from a shared-layout data array.
 */
package boone.map;

import boone.Boone;
import boone.io.Storable;
import boone.util.CloneException;
import boone.util.Conversion;
import boone.util.ExceptionHandler;
import boone.util.Xml;

import org.jdom2.Element;

/**
 * Mathematical function.
 */

public abstract class Function implements Cloneable, Storable
{

  /**
   * On success creates a new instance of the type of the given Function.
   * Returns null on failure (e.g. if someone didn't cared about errors ...)
   */

  public static Function create(String funcType)
  {
    try
    {
      // A failing cast, such as a name that resolves to a class that is not a Function, throws
      // inside this try as well, so it is handled the same way as a failed instantiation.
      return (Function)Boone.newInstance(funcType);
    } catch(Exception e)
    {
      // Every failure is passed to the handler with the requested type name, and the caller gets
      // null, so callers must check the result before calling map.
      ExceptionHandler.handle(e,"Function.create(\""+funcType+"\")");
      return null;
    }
  }

  public abstract double map(double d);

  /**
   * Subclasses without a closed-form derivative inherit this and fail at run time, not at compile
   * time. Composition and Scaled call the inner function's version, so they throw when any part
   * lacks it.
   */
  public double mapDerivative(double d)
  {
    throw new NotImplemented("Derivative is not implemented");
  }

  public double mapSecondDerivative(double d)
  {
    throw new NotImplemented("Second derivative is not implemented");
  }

  public abstract double getMinValue();
  public abstract double getMaxValue();

  /**
   * Object.clone copies fields one by one, which is enough for subclasses holding only numbers.
   * Subclasses with function or array fields override this to copy those too.
   */
  public Function clone()
  {
    try
    {
      return (Function)super.clone();
    }
    catch (CloneNotSupportedException exc)
    {
      // Should never happen since we are cloneable
      throw new CloneException(exc);
    }
  }

  /**
   * Every subclass first calls this and then adds its own attributes to the returned element. The
   * element is always tagged activationFn, so Composition and Scaled rename the elements of their
   * inner functions.
   */
  public Element toXML(Element node)
  {
    return Xml.addStorable(node,"activationFn",this);
  }

  /**
   * Functions without parameters have nothing to restore, so the default reads nothing.
   */
  public void fromXML(Element node)
  {
  }

  // Helper classes

  public interface ComboFunction
  {
  }

  /**
   * Unchecked, so derivative methods can throw it without declaring it.
   */
  static public class NotImplemented extends RuntimeException 
  {
    public NotImplemented(String m) 
    {
      super(m);
    }
  }

  /**
   * getData hands out the live array in both implementations, not a copy.
   */
  static public interface Spline
  {
    public double[] getData();
    public void setData(double[] x);
  }
  
  // -----
  // Concrete functions
  // -----

  static public class SignumWithoutZero extends Function
  {
    /**
     * Zero and NaN both fail d>0, so they map to -1.0; the output is never 0.
     */
    public double map(double d)
    {
      return d>0?1.0:-1.0;
    }

    public double getMinValue()
    {
      return -1.0;
    }

    public double getMaxValue()
    {
      return 1.0;
    }

  }

  static public class Signum extends Function
  {
    public double map(double d)
    {
      // NaN fails both comparisons and maps to 0.0.
      return d>0?1.0:(d<0?-1.0:0.0);
    }

    public double getMinValue()
    {
      return -1.0;
    }

    public double getMaxValue()
    {
      return 1.0;
    }

  }

  /**
   * As you know the sigmoid function.
   */

  static public class Sigmoid extends Function 
  {
    /**
     * The cache starts as NaN, and NaN equals nothing, not even itself, so the first call always
     * computes. A NaN input also never hits the cache.
     */
    protected double cacheValue=Double.NaN;
    protected double cacheResult=Double.NaN;

    public double map(double x)
    {
      // mapDerivative and mapSecondDerivative call map with the same argument right after a map
      // call in typical use, so this one-entry cache saves the exponential.
      if (x==cacheValue) return cacheResult;
      cacheValue = x;
      cacheResult = 1.0/(1.0+Math.exp(-x));
      return cacheResult;
    }
    
    /**
     * Uses s'(x)=s(1-s); at x=0, s=0.5 gives 0.25.
     */
    public double mapDerivative(double d)
    {
      double result = map(d);
      return result*(1.0-result);
    }

    /**
     * s''=s(1-s)(1-2s); at x=0 this is 0.25*0=0, the inflection point.
     */
    public double mapSecondDerivative(double d)
    {
      double result = map(d);
      return result*(1.0-result)*(1-2*result);
    }
    
    public double getMinValue()
    {
      return 0.0;
    }

    public double getMaxValue()
    {
      return 1.0;
    }

  }

  static public class Exponential extends Function
  {
    public double factor=-0.5;

    public Exponential()
    {
    }

    public Exponential(double factor)
    {
      this.factor = factor;
    }

    public double map(double d)
    {
      // With the default factor -0.5, this is the bell curve exp(-d²/2): d=0 gives 1, d=2 gives
      // exp(-2), about 0.135.
      return Math.exp(factor*d*d);
    }
    
    /**
     * Chain rule on exp(f·d²): the inner derivative is 2·f·d.
     */
    public double mapDerivative(double d)
    {
      return 2*factor*d*Math.exp(factor*d*d);
    }

    public double mapSecondDerivative(double d)
    {
      // Product rule on 2fd·exp(fd²) gives 2f·exp plus (2fd)²·exp, which is factored here.
      return (2*factor+4*factor*factor*d*d)*Math.exp(factor*d*d);
    }
    
    public double getMinValue()
    {
      return 0.0;
    }

    public double getMaxValue()
    {
      return Double.POSITIVE_INFINITY;
    }
    
    public void fromXML(Element node)
    {
      factor = Xml.getProperty(node,"factor",factor);
    }

    public Element toXML(Element node)
    {
      return super.toXML(node).setAttribute("factor",String.valueOf(factor));
    }
    
  }

  static public class AboutEqual extends Function
  {
    public double eqValue=1.0,range=0.2;

    public AboutEqual() {}
    public AboutEqual(double eqValue, double range)
    {
      this.eqValue = eqValue;
      // Only the half-width is made non-negative, so a negative range passed here behaves like its
      // positive value.
      this.range  = Math.abs(range);
    }

    public double map(double d)
    {
      // Both bounds are strict. With defaults 1.0 and 0.2, 0.8<d<1.2 gives 1, and d=1.2 exactly
      // gives 0.
      return (d<eqValue+range)?((d>eqValue-range)?1.0:0.0):0.0;
    }

    public double getMinValue()
    {
      return 0.0;
    }

    public double getMaxValue()
    {
      return 1.0;
    }

    public Element toXML(Element node)
    {
      node = super.toXML(node);
      node.setAttribute("eqValue",String.valueOf(eqValue));
      node.setAttribute("range",String.valueOf(range));
      return node;
    }

    public void fromXML(Element node)
    {
      eqValue = Xml.getProperty(node,"eqValue",eqValue);
      range   = Xml.getProperty(node,"range",range);
    }
  }

  static public class GreaterThan extends Function
  {
    public double minValue=0.0;

    public GreaterThan() {}
    public GreaterThan(double minValue)
    {
      this.minValue = minValue;
    }

    public double map(double d)
    {
      // Strict: d equal to minValue gives 0. AtLeast is the inclusive version.
      return d>minValue ? 1.0 : 0.0;
    }

    public double getMinValue()
    {
      return 0.0;
    }

    public double getMaxValue()
    {
      return 1.0;
    }

    public void fromXML(Element node)
    {
      minValue = Xml.getProperty(node,"minValue",minValue);
    }

    public Element toXML(Element node)
    {
      return super.toXML(node).setAttribute("minValue",String.valueOf(minValue));
    }
  }

  static public class LessThan extends Function
  {
    public double maxValue=0.0;

    public LessThan() {}
    public LessThan(double maxValue)
    {
      this.maxValue = maxValue;
    }

    public double map(double d)
    {
      // Strict: d equal to maxValue gives 0. AtMost is the inclusive version.
      return d<maxValue ? 1.0 : 0.0;
    }

    public double getMinValue()
    {
      return 0.0;
    }

    public double getMaxValue()
    {
      return 1.0;
    }

    public void fromXML(Element node)
    {
      maxValue = Xml.getProperty(node,"maxValue",maxValue);
    }

    public Element toXML(Element node)
    {
      return super.toXML(node).setAttribute("maxValue",String.valueOf(maxValue));
    }
  }

  static public class AtMost extends Function
  {
    public double maxValue=0.0;

    public AtMost() {}
    public AtMost(double maxValue)
    {
      this.maxValue = maxValue;
    }

    public double map(double d)
    {
      // Inclusive, so d equal to maxValue gives 1.
      return (d<=maxValue) ? 1.0 : 0.0;
    }

    public double getMinValue()
    {
      return 0.0;
    }

    public double getMaxValue()
    {
      return 1.0;
    }

    public void fromXML(Element node)
    {
      maxValue = Xml.getProperty(node,"maxValue",maxValue);
    }

    public Element toXML(Element node)
    {
      return super.toXML(node).setAttribute("maxValue",String.valueOf(maxValue));
    }
  }

  static public class AtLeast extends Function
  {
    public double minValue=1.0;

    public AtLeast() {}
    public AtLeast(double minValue)
    {
      this.minValue = minValue;
    }

    public double map(double d)
    {
      // Inclusive, so d equal to minValue gives 1.
      return (d>=minValue) ? 1.0 : 0.0;
    }
    
    public double mapDerivative(double d)
    {
      return 1.0;
    }

    public double getMinValue()
    {
      return 0.0;
    }

    public double getMaxValue()
    {
      return 1.0;
    }

    public void fromXML(Element node)
    {
      minValue = Xml.getProperty(node,"minValue",minValue);
    }

    public Element toXML(Element node)
    {
      return super.toXML(node).setAttribute("minValue",String.valueOf(minValue));
    }
  }

  static public class Identity extends Function
  {
    public double map(double d)
    {
      return d;
    }

    public double mapDerivative(double d)
    {
      return 1.0;
    }

    public double mapSecondDerivative(double d)
    {
      return 0.0;
    }

    public double getMinValue()
    {
      return Double.NEGATIVE_INFINITY;
    }

    public double getMaxValue()
    {
      return Double.POSITIVE_INFINITY;
    }

  }

  static public class Sinus extends Function
  {
    public double factor=0.1;

    public Sinus() {}

    public Sinus(double factor)
    {
      this.factor = factor;
    }

    public double map(double d)
    {
      return Math.sin(factor*d);
    }

    public double mapDerivative(double d)
    {
      return factor*Math.cos(factor*d);
    }

    public double mapSecondDerivative(double d)
    {
      return factor*factor*-Math.sin(factor*d);
    }

    public double getMinValue()
    {
      return -1.0;
    }

    public double getMaxValue()
    {
      return 1.0;
    }

    public void fromXML(Element node)
    {
      factor = Xml.getProperty(node,"factor",factor);
    }

    public Element toXML(Element node)
    {
      return super.toXML(node).setAttribute("factor",String.valueOf(factor));
    }

  }

  /**
   * Truncates values to the borders lowBorder and highBorder (0.0 and 1.0 by default).
   */
 
  static public class Clip extends Function
  {
    public double lowBorder=0.0,highBorder=1.0;

    public Clip() {}

    public Clip(double lowBorder,double highBorder)
    {
      // Swapping keeps lowBorder at most highBorder, which map, getMinValue and getMaxValue rely
      // on. Equal borders take the else branch and give the same result.
      if (lowBorder<highBorder)
      {
	this.lowBorder = lowBorder;
	this.highBorder = highBorder;
      }
      else
      {
	this.lowBorder = highBorder;
	this.highBorder = lowBorder;
      }
    }

    public double map(double d)
    {
      // NaN fails both comparisons and is returned unchanged. With defaults, -0.3 gives 0.0, 1.7
      // gives 1.0 and 0.4 stays 0.4.
      return d<lowBorder ? lowBorder : (d>highBorder ? highBorder : d);
    }

    public double getMinValue()
    {
      return lowBorder;
    }

    public double getMaxValue()
    {
      return highBorder;
    }

    public void fromXML(Element node)
    {
      lowBorder = Xml.getProperty(node,"lowBorder",lowBorder);
      highBorder= Xml.getProperty(node,"highBorder",highBorder);
    }

    public Element toXML(Element node)
    {
      node = super.toXML(node);
      node.setAttribute("lowBorder",String.valueOf(lowBorder));
      return node.setAttribute("highBorder",String.valueOf(highBorder));
    }
    
  }

  static public class TanHyp extends Function
  {

    public double map(double x)
    {
      // Put some values based on x ...
      double a = Math.exp( x);
      double b = Math.exp(-x);

      // ... and return a value based on them.
      // Past about 710 one exponential is infinite and the quotient NaN, while tanh is +-1.
      return (Double.isInfinite(a) || Double.isInfinite(b)) ? Math.signum(x) : (a-b) / (a+b);
    }

    /**
     * tanh' = 1-tanh²; near the saturation point map returns ±1, so this gives exactly 0.
     */
    public double mapDerivative(double d)
    {
      double result = map(d);
      return 1.0-result*result;
    }

    /**
     * Differentiating 1-t² gives -2t·t', with t' = 1-t².
     */
    public double mapSecondDerivative(double d)
    {
      double result = map(d);
      return -2*result*(1-result*result);
    }
    
    public double getMinValue()
    {
      return -1.0;
    }

    public double getMaxValue()
    {
      return 1.0;
    }
  }
  
  static public class Composition extends Function
        implements ComboFunction
  {
    /**
     * Both parts default to Identity, so a Composition built without arguments and not yet read
     * from XML maps x to x.
     */
    public Function f = new Function.Identity();
    public Function g = new Function.Identity();

    public Composition() {}
    public Composition( Function f, Function g )
    {
      this.f = f;
      this.g = g;
    }

    public Composition clone()
    {
      // super.clone copies only the references to f and g, so without the two lines below the copy
      // would share and mutate the same inner functions.
      Composition cpy = (Composition)super.clone();
      cpy.f = f.clone();
      cpy.g = g.clone();
      return cpy;
    }

    /**
     * f is applied first: with f = Identity and g = Sigmoid, map(0) = 0.5.
     */
    public double map( double x )
    {
      return g.map( f.map( x ) );
    }
    
    /**
     * Chain rule: (g∘f)' = g'(f(d))·f'(d).
     */
    public double mapDerivative(double d)
    {
      return g.mapDerivative(f.map(d)) * f.mapDerivative(d);
    }

    /**
     * Second-order chain rule: g''(f)·f'² + g'(f)·f''. f(d) and f'(d) are computed once and
     * reused.
     */
    public double mapSecondDerivative(double d)
    {
      double fz = f.map(d);
      double fs = f.mapDerivative(d); 
      return g.mapSecondDerivative(fz) * fs * fs + g.mapDerivative(fz) * f.mapSecondDerivative(d);
    }
    
    /**
     * The range is taken from the outer function g alone, whatever f produces.
     */
    public double getMinValue()
    {
      return g.getMinValue();
    }

    public double getMaxValue()
    {
      return g.getMaxValue();
    }

    /**
     * Replaces both parts. Each is expected under a child element renamed f or g by toXML.
     */
    public void fromXML(Element node)
    {
      f = (Function)Xml.getStorable(node,"f");
      g = (Function)Xml.getStorable(node,"g");
    }

    public Element toXML(Element node)
    {
      Element added = super.toXML(node);
      // Each inner function appends its own element under the returned element. Renaming it to f
      // or g lets fromXML find the two apart.
      f.toXML(added).setName("f");
      g.toXML(added).setName("g");
      return added;
    }
  }

  static public class Scaled extends Function implements ComboFunction
  {
    public double scaleFactor=1.0;
    public double addFactor=0.0;
    public Function function = new Function.Identity();

    public Scaled() {}
    public Scaled(double scaleFactor, double addFactor, Function function)
    {
      this.scaleFactor = scaleFactor;
      this.addFactor=addFactor;
      this.function = function;
    }

    public Scaled clone()
    {
      Scaled cpy = (Scaled)super.clone();
      cpy.function = function.clone();
      return cpy;
    }

    public double map(double d)
    {
      // Inner value scaled first, then shifted: Sigmoid with scale 2 and add -1 maps 0 to 0.5*2-1
      // = 0.
      return function.map(d)*scaleFactor+addFactor;
    }
    
    /**
     * The constant addFactor drops out of the derivative.
     */
    public double mapDerivative(double d)
    {
      return function.mapDerivative(d)*scaleFactor;
    }

    public double mapSecondDerivative(double d)
    {
      return function.mapSecondDerivative(d)*scaleFactor;
    }
    
    public double getMinValue()
    {
      // A negative scaleFactor turns the inner maximum into the minimum.
      return Math.min(function.getMinValue()*scaleFactor, function.getMaxValue()*scaleFactor)+addFactor;
    }

    public double getMaxValue()
    {
      // Example with Sigmoid range [0,1], scale -2 and add 1: the products are 0 and -2, so the
      // max is 0+1 = 1 and the min is -2+1 = -1.
      return Math.max(function.getMinValue()*scaleFactor, function.getMaxValue()*scaleFactor)+addFactor;
    }

    public Element toXML(Element node)
    {
      node = super.toXML(node);
      node.setAttribute("scaleFactor",String.valueOf(scaleFactor));
      node.setAttribute("addFactor",String.valueOf(addFactor));
      // Renamed so fromXML can read it back by the name function.
      function.toXML(node).setName("function");
      return node;
    }

    public void fromXML(Element node)
    {
      scaleFactor = Xml.getProperty(node,"scaleFactor",scaleFactor);
      addFactor   = Xml.getProperty(node,"addFactor",addFactor);
      function = (Function)Xml.getStorable(node,"function");
    }
  }

  static public class CatmullRomSpline extends Function 
    implements Function.Spline
  {

    /**
     * data[0] is the half-width L of the interval [-L,L]. data[1..n-1] are sample values at n-1
     * evenly spaced points from -L to L, where n = data.length. The spacing is 2L/(n-2).
     */
    protected double[] data;
    
    public CatmullRomSpline()
    {
      // Default: L=5 and 11 samples with spacing 1 at -5..5. data[i] = 1/(1+exp(6-i)) is the
      // sigmoid of the point i-6, so it approximates Sigmoid.
      data = new double[12];
      data[0] = 5;
      for(int i=1; i<12; i++)
      {
        data[i] = 1/(1+Math.exp(6-i));
      } 
     
    }
    
    public CatmullRomSpline(double[] _data)
    {
      data = _data;  
    }  
    
    public double map(double d)
    {
      // Outside [-L+spacing, L-spacing], map extends with straight lines. The left line passes
      // through (-L, data[1]) with the slope of the first sample pair. The right line passes
      // through (L, data[n-1]) with the slope of the last pair, where Catmull-Rom would lack a
      // neighbour point.
      int px = data.length; 
      // linear left side
      if(d < -data[0]+2/(double)(px-2)*data[0])
        return (data[2]-data[1])/(2/(double)(px-2)*data[0])*d+(data[1]-(-data[0])*(data[2]-data[1])
                             /(2/(double)(px-2)*data[0]));
      // linear right side
      if(d > data[0]-2/(double)(px-2)*data[0])
        return (data[px-1]-data[px-2])/(2/(double)(px-2)*data[0])*d+(data[px-1]-(data[0])*(data[data.length-1]-data[px-2])
                             /(2/(double)(px-2)*data[0]));
     
      // points is the number of samples, n-1. The returned i picks the samples data[i-1..i+2]
      // around d.
      int i = determineInterval(d, data[0], px-1);
      // x in [0,1] is d's position between the grid points of data[i] and data[i+1].
      double x = calculateDistanceRatio(d, data[0], px-1, i);
      // Catmull-Rom basis: at x=0 it yields data[i] and at x=1 data[i+1]. Example with the
      // defaults, d=0: i=5 and x=1, and only the 2x·data[6] term survives, giving data[6]=0.5.
      return 0.5*(((-x+2)*x-1)*x*data[i-1]+((3*x-5)*x*x+2)*data[i]
                  +((-3*x+4)*x+1)*x*data[i+1]+((x-1)*x*x)*data[i+2]);
      
    } 
    

    /**
     * The same regions as map. Each slope is divided by the spacing, because x grows by 1 per grid
     * step.
     */
    public double mapDerivative(double d)
    {
      // linear left side
      if(d < -data[0]+2/(double)(data.length-2)*data[0])
        return (data[2]-data[1])/(2/(double)(data.length-2)*data[0]);
      // linear right side
      if(d > data[0]-2/(double)(data.length-2)*data[0])
        return (data[data.length-1]-data[data.length-2])/(2/(double)(data.length-2)*data[0]);
        
      int i = determineInterval(d,data[0],data.length-1);
      double x = calculateDistanceRatio(d, data[0], data.length-1, i);
   
      // This is the derivative of map's polynomial in x, divided by the spacing by the chain rule.
      return 0.5*(((-3*x+4)*x-1)*data[i-1]+(9*x-10)*x*data[i]
                  +((-9*x+8)*x+1)*data[i+1]+(3*x-2)*x*data[i+2])/(2/(double)(data.length-2)*data[0]);
      
    }

    public double getMinValue() {
      return -Double.MAX_VALUE;
    }

    public double getMaxValue() {
      return Double.MAX_VALUE;
    }

    // Finds the interval of the partition of [-data[0],data[0]] that contains d
    private int determineInterval(double d, double limit, int points)
    {
      // i runs from 2 to points-3, and falls through as points-2, so data[i-1] and data[i+2] stay
      // inside 1..n-1. It stops at the first grid point at or right of d.
      int i = 2;
      for(i = 2; i < points-2; i++){
        if((-limit+i*(2/(double)(points-1))*limit) >= d) break;
      }
      return i;
    }
  
    private double calculateDistanceRatio(double d,double limit,int points, int i) 
    {
      // Subtracts grid point i-1, which is -L + (i-1)·spacing, and divides by the spacing. With
      // the defaults, d=0 and i=5 give (0-(-1))/1 = 1.
      return (d-(limit*(-1+2/(double)(points-1)*(i-1))))/(limit*2/(double)(points-1));
    }
    

    /**
     * An array of doubles used to create the function. Usually you will do better if
     * you do not touch the first and last
     */	
    public double[] getData()
    {
      // Returns the live array, so changes to it show in the next map call.
      return data;
    }
    
    /**
     * Sets the data used to the given array.
     */
    public void setData(double[] d)
    {
    	// The array is used as given, without copying or checking.
    	data=d;
    }

    public void fromXML(Element node)
    {
      data = Conversion.parseDoubleList(Xml.getProperty(node,"data",null));
    }
    
    public Element toXML(Element node)
    {
      return super.toXML(node).setAttribute("data",Conversion.constructDoubleList(data));
    }


    public CatmullRomSpline clone()
    {
      CatmullRomSpline cpy = (CatmullRomSpline)super.clone();
      cpy.data = new double[data.length];
      System.arraycopy(data,0,cpy.data,0,data.length);
      return cpy;
    }
  }

  static public class NaturalSpline extends Function
    implements Function.Spline
  {
    /**
     * One cubic segment per sample gap, stored by its left sample. linear holds the slope at each
     * sample, and the other two hold the higher-order coefficients for the offset from that
     * sample.
     */
    private double[] linear, quadratic, cubic; 
    protected double[] data;
    
    public NaturalSpline()
    {
      data = new double[12];
      data[0] = 5;
      for(int i=1; i<12; i++)
      {
        data[i] = 1/(1+Math.exp(6-i));    
      }
      calculateCoefficients(); 
    }
    
    public NaturalSpline(double[] _data)
    {
      data = _data;
      calculateCoefficients();
    }

    public NaturalSpline clone()
    {
      NaturalSpline cpy = (NaturalSpline)super.clone();
      // Only data is copied. The coefficient arrays stay shared, but calculateCoefficients always
      // allocates new ones, so recomputing on one copy leaves the other unchanged.
      cpy.data = new double[data.length];
      System.arraycopy(data,0,cpy.data,0,data.length);
      return cpy;
    }

    // Just a convenient shortcut
    private final static double squ(double d)
    {
    	return d*d;
    }
    
    public double map(double d)
    {
      
      // Left of -L, a line through (-L, data[1]) with the slope at the first sample.
      if(d < -data[0]) return linear[0]*d+data[1]-linear[0]*(-data[0]);
      
      if(d > data[0]) { 
        // Right of L, a line through (L, last sample) with this slope.
        double steigung= linear[linear.length-1]+2*quadratic[quadratic.length-1]+3*cubic[cubic.length-1];
        return steigung*d+data[data.length-1]-steigung*data[0];       
      }
    
      // i in 1..n-2 picks segment i-1, which starts at sample data[i].
      int i  = determineInterval(d, data[0], data.length-1);
      // An absolute offset from the segment's left grid point, not a 0..1 ratio as in
      // CatmullRomSpline, because the coefficients are scaled by the spacing h.
      double x = d-data[0]*(-1+2/(double)(data.length-2)*(i-1));
      return data[i]+linear[i-1]*x+quadratic[i-1]*squ(x)+cubic[i-1]*squ(x)*x ;
    }
    

    public double mapDerivative(double d)
    {
      // The slopes here match the lines used by map outside [-L,L].
      if(d < -data[0]) return linear[0];
      
      if(d > data[0]) return linear[linear.length-1]+2*quadratic[quadratic.length-1]+3*cubic[cubic.length-1];
        
      int i = determineInterval(d,data[0],data.length-1);
      double x = d-data[0]*(-1+2/(double)(data.length-2)*(i-1));
      return linear[i-1]+2*quadratic[i-1]*x+3*cubic[i-1]*squ(x);
    }
    

    public double getMinValue()
    {
      return -Double.MAX_VALUE;
    }

    public double getMaxValue()
    {
      return Double.MAX_VALUE;
    }
    
    
    // Finds the interval of the partition of [-data[0],data[0]] that contains d
    private int determineInterval(double d, double limit, int points)
    {
      // Stops at the first grid point at or right of d. When none is found, it returns points-1,
      // the last segment.
      int i = 1;
      for(i = 1; i < points-1; i++) {
        if((-limit+i*(2/(double)(points-1))*limit) >= d) break;
      }
      return i;
    }
    
    // Calculates the linear, quadratic and cubic coefficients
    private void calculateCoefficients()
    {
      // Fresh arrays on every call. Indexing h[2] and h[data.length-3] needs at least four entries
      // in data.
      linear = new double[data.length-1];
      quadratic = new double[data.length-1];
      cubic = new double[data.length-1];
      
      double[] h = new double[data.length-1];
      double[] b = new double[data.length-1];
      double[] s = new double[data.length-1];
      double[] r = new double[data.length-1];
      
      // h holds the uniform spacing and b the divided difference (data[i+1]-data[i])/h between
      // neighbouring samples, from index 1 up.
      for(int i = 1; i < data.length-1; i++) {
        h[i] = data[0]*(2/(double)(data.length-2));
        b[i] = (data[i+1]-data[i])/h[i];
      }
      
      // The first row of the tridiagonal system for the sample slopes, with its own end condition
      // using a double spacing in h[0].
      s[0] = h[2];
      h[0] = data[0]*(4/(double)(data.length-2));
      double temp = h[0];
      r[0] = ((data[0]*(2/(double)(data.length-2))+2*temp)*b[1]*h[2]+squ(data[0]*(2/(double)
              (data.length-2)))*b[2])/temp;
      
  
      // Forward elimination: s holds the reduced diagonal and r the reduced right-hand side. Each
      // row removes the previous unknown using the factor -h[i+1]/s[i-1].
      for(int i = 1; i < data.length-2; i++)
      {
        temp = -h[i+1]/s[i-1];
        r[i] = temp*r[i-1]+3*(h[i]*b[i+1]+h[i+1]*b[i]);
        s[i] = temp*h[i-1]+2*(h[i]+h[i+1]);
      }
      
      // The last row, built with the matching end condition at the right end.
      temp = data[0]*(4/(double)(data.length-2)); 
      r[data.length-2] = ((h[data.length-2]+temp+temp)*b[data.length-2]*h[data.length-3]+
                        squ(h[data.length-2])*b[data.length-3])/temp;
      temp = -temp/s[data.length-3];
      s[data.length-2] = (temp+1)*h[data.length-3];
      linear[data.length-2] = (r[data.length-2]+r[data.length-3]*temp)/s[data.length-2];
      
      // Back substitution, from the last slope down to linear[0].
      for(int i = data.length-3; i >= 0; i--) linear[i] = (r[i]-h[i]*linear[i+1])/s[i];
                
      // Hermite form on each segment with slopes m0, m1 and difference b: the quadratic term is
      // (3b-2m0-m1)/h and the cubic term is (m0+m1-2b)/h².
      for(int i = 1; i < data.length-1; i++) 
      {
        temp = b[i];
        quadratic[i-1] = (temp-linear[i-1]-(linear[i]+linear[i-1]-b[i]-b[i]))/(h[i]);
        cubic[i-1] = (linear[i]+linear[i-1]-b[i]-b[i])/squ(h[i]);
      }
    }
    /**
     * The data array passed to the constructor or set with {@link #setData(double[])}
     */	
    public double[] getData()
    {
      return data;
    }
    
    /**
     * Sets the data used to the given array.
     */
    public void setData(double[] d)
    {
    	// Unlike CatmullRomSpline, this must recompute the coefficients. Writing into the array
    	// from getData directly leaves them stale.
    	data=d;
      calculateCoefficients();
    }


    public void fromXML(Element node)
    {
      data = Conversion.parseDoubleList(Xml.getProperty(node,"data",null));
      // A missing data attribute leaves data null, and the old coefficients are kept.
      if (data != null) calculateCoefficients();
    }

    public Element toXML(Element node)
    {
      return super.toXML(node).setAttribute("data",Conversion.constructDoubleList(data));
    }
  }

}

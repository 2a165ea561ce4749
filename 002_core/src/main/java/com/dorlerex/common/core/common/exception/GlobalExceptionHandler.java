/*
 * Turns exceptions escaping controller methods into response bodies: each handler logs the error
 * and returns an ExceptionResult built from 500, a summary text and a detail text. Spring picks
 * the handler whose declared type is nearest the thrown type, so a NullPointerException reaches
 * its own handler rather than the RuntimeException or Exception ones, and any type without a
 * closer handler lands in handleException. Handlers taking the request add its URI to the log
 * line.
 */
package com.dorlerex.common.core.common.exception;

import com.dorlerex.common.core.common.core.domain.AjaxResult;
import com.dorlerex.common.core.common.core.domain.ExceptionResult;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.validation.BindException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 全局异常处理器
 */
@RestControllerAdvice
public class GlobalExceptionHandler {
    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    /**
     * 基础异常
     */
    @ExceptionHandler(BaseException.class)
    public AjaxResult handleBaseException(BaseException e, HttpServletRequest request) {
        // The message serves as both summary and detail, so a null message passes null for both.
        ExceptionResult exceptionResult=new ExceptionResult(500,e.getMessage(),e.getMessage());
        String requestURI = request.getRequestURI();
        log.error("请求地址'{}',发生未知异常.", requestURI, e);
        return exceptionResult;

    }

    /**
     * Spring Security denials that reach the controller layer are answered like any other failure.
     */
    @ExceptionHandler(AccessDeniedException.class)
    public AjaxResult handleAccessDeniedException(AccessDeniedException e, HttpServletRequest request) {
        ExceptionResult exceptionResult=new ExceptionResult(500,e.getMessage(),e.getMessage());
        String requestURI = request.getRequestURI();
        log.error("请求地址'{}',发生未知异常.", requestURI, e);
        return exceptionResult;
    }
    /**
     * Raised when the mapping does not accept the request's HTTP method; the message names the
     * rejected method.
     */
    @ExceptionHandler(HttpRequestMethodNotSupportedException.class)
    public AjaxResult handleHttpRequestMethodNotSupported(HttpRequestMethodNotSupportedException e, HttpServletRequest request) {
        ExceptionResult exceptionResult=new ExceptionResult(500,e.getMessage(),e.getMessage());
        String requestURI = request.getRequestURI();
        log.error("请求地址'{}',发生未知异常.", requestURI, e);
        return exceptionResult;
    }

    /**
     * 业务异常
     */
    @ExceptionHandler(ServiceException.class)
    public AjaxResult handleServiceException(ServiceException e, HttpServletRequest request) {
        // Detail prefers the cause: a ServiceException wrapping an SQLException with message
        // "timeout" gets detail "timeout" while the summary keeps its own message; without a cause
        // both texts match.
        ExceptionResult exceptionResult=new ExceptionResult(500,e.getMessage(),(e.getCause()==null?e:e.getCause()).getMessage());
        String requestURI = request.getRequestURI();
        log.error("请求地址'{}',发生未知异常.", requestURI, e);
        return exceptionResult;
    }

    /**
     * Catches unchecked exceptions with no nearer handler, DemoModeException among them.
     */
    @ExceptionHandler(RuntimeException.class)
    public AjaxResult handleRuntimeException(RuntimeException e, HttpServletRequest request) {
        ExceptionResult exceptionResult=new ExceptionResult(500,e.getMessage(),e.getMessage());
        String requestURI = request.getRequestURI();
        log.error("请求地址'{}',发生未知异常.", requestURI, e);
        return exceptionResult;
    }


    /**
     * Last resort for any Exception subtype without a more specific handler, including checked
     * ones declared by controller methods.
     */
    @ExceptionHandler(Exception.class)
    public AjaxResult handleException(Exception e, HttpServletRequest request) {
        ExceptionResult exceptionResult=new ExceptionResult(500,e.getMessage(),e.getMessage());
        String requestURI = request.getRequestURI();
        log.error("请求地址'{}',发生未知异常.", requestURI, e);
        return exceptionResult;
    }

    /**
     * Only the first binding error's default message is returned; the others appear only in the
     * logged exception message.
     */
    @ExceptionHandler(BindException.class)
    public AjaxResult handleBindException(BindException e) {
        log.error(e.getMessage(), e);
        String message = e.getAllErrors().get(0).getDefaultMessage();
        return new ExceptionResult(500,"校验失败异常",message);
    }

    /**
     * Same rule for validated request bodies: a fixed summary, with the first field or object
     * error's message as the detail.
     */
    @ExceptionHandler(MethodArgumentNotValidException.class)
    public Object handleMethodArgumentNotValidException(MethodArgumentNotValidException e) {
        log.error(e.getMessage(), e);
        String message = e.getBindingResult().getAllErrors().get(0).getDefaultMessage();
        return new ExceptionResult(500,"校验失败异常", message);
    }

    /**
     * 空指针异常
     */
    @ExceptionHandler(value = NullPointerException.class)
    public Object handleNullPointerException(NullPointerException e) {
        // Nearer than handleRuntimeException, so null dereferences get this fixed summary.
        log.error(e.getMessage(), e);
        return new ExceptionResult(500, "空指针异常",e.getMessage());
    }

    /**
     * 指定的类不存在
     */
    @ExceptionHandler(value = ClassNotFoundException.class)
    public Object handleClassNotFoundException(ClassNotFoundException e) {
        // Checked, so it only arrives from controller methods that declare it.
        log.error(e.getMessage(), e);
        return new ExceptionResult(500, "指定的类不存在",e.getMessage());
    }



    /**
     * 数组下标越界
     */
    @ExceptionHandler(value = ArrayIndexOutOfBoundsException.class)
    public Object handleArrayIndexOutOfBoundsException(ArrayIndexOutOfBoundsException e) {
        // String and list index errors are sibling types, not subclasses, and fall to
        // handleRuntimeException.
        log.error(e.getMessage(), e);
        return new ExceptionResult(500, "数组下标越界",e.getMessage());
    }

    /**
     * 运算异常
     */
    @ExceptionHandler(value = ArithmeticException.class)
    public Object handleArithmeticException(ArithmeticException e) {
        // Covers integer division by zero; floating-point division by zero throws nothing and
        // never reaches here.
        log.error(e.getMessage(), e);
        return new ExceptionResult(500, "数学运算异常",e.getMessage());
    }

    /**
     * 类定义不兼容异常
     */
    @ExceptionHandler(value = IncompatibleClassChangeError.class)
    public Object handleIncompatibleClassChangeError(IncompatibleClassChangeError e) {
        // IncompatibleClassChangeError is a LinkageError, so this nearer handler beats
        // handleLinkageError for it and subclasses such as NoSuchMethodError.
        log.error(e.getMessage(), e);
        return new ExceptionResult(500, "不兼容的类变化错误",e.getMessage());
    }



    /**
     * 实例化异常
     */
    @ExceptionHandler(value = InstantiationError.class)
    public Object handleInstantiationError(InstantiationError e) {
        // InstantiationError extends IncompatibleClassChangeError, so this handler is nearer still
        // and takes it first.
        log.error(e.getMessage(), e);
        return new ExceptionResult(500, "实例化错误",e.getMessage());
    }

    /**
     * 链接错误捕获
     */
    @ExceptionHandler(value = LinkageError.class)
    public Object handleLinkageError(LinkageError e) {
        // Catches remaining linkage failures, such as NoClassDefFoundError.
        log.error(e.getMessage(), e);
        return new ExceptionResult(500, "链接错误",e.getMessage());
    }


    /**
     * 堆栈溢出错误捕获
     */
    @ExceptionHandler(value = StackOverflowError.class)
    public Object handleStackOverflowError(StackOverflowError e) {
        log.error(e.getMessage(), e);
        return new ExceptionResult(500, "堆栈溢出错误" ,e.getMessage());
    }


    /**
     * 方法参数错误异常
     */
    @ExceptionHandler(value = IllegalArgumentException.class)
    public Object handleIllegalArgumentException(IllegalArgumentException e) {
        // NumberFormatException extends IllegalArgumentException, but its own handler below is
        // nearer and takes it.
        log.error(e.getMessage(), e);
        return new ExceptionResult(500, "方法参数错误",e.getMessage());
    }


    /**
     * 非法访问异常
     */
    @ExceptionHandler(value = IllegalAccessException.class)
    public Object handleIllegalAccessException(IllegalAccessException e) {
        // The checked reflection failure, unrelated to Spring Security denials handled above.
        log.error(e.getMessage(), e);
        return new ExceptionResult(500, "没有访问权限",e.getMessage());
    }



    /**
     * 类型强制转换异常
     */
    @ExceptionHandler(value = ClassCastException.class)
    public Object handleClassCastException(ClassCastException e) {
        log.error(e.getMessage(), e);
        return new ExceptionResult(500, "类型强制转换异常",e.getMessage());
    }



    /**
     * 文件结束异常
     */
    @ExceptionHandler(value = EOFException.class)
    public Object handleEOFException(EOFException e) {
        // EOFException and FileNotFoundException are IOException subtypes, so their handlers beat
        // handleIOException.
        log.error(e.getMessage(), e);
        return new ExceptionResult(500, "文件已结束异常" ,e.getMessage());
    }

    /**
     * 文件未找到异常
     */
    @ExceptionHandler(value = FileNotFoundException.class)
    public Object handleFileNotFoundException(FileNotFoundException e) {
        log.error(e.getMessage(), e);
        return new ExceptionResult(500, "文件未找到异常" ,e.getMessage());
    }


    /**
     * 字符串转换为数字异常
     */
    @ExceptionHandler(value = NumberFormatException.class)
    public Object handleNumberFormatException(NumberFormatException e) {
        // Integer.parseInt("abc") ends here, the offending input quoted in the detail.
        log.error(e.getMessage(), e);
        return new ExceptionResult(500, "字符串转换为数字异常" ,e.getMessage());
    }


    /**
     * 操作数据库异常
     */
    @ExceptionHandler(value = SQLException.class)
    public Object handleSQLException(SQLException e) {
        // Checked, so only SQLExceptions declared by controller methods arrive; the detail is the
        // driver's message.
        log.error(e.getMessage(), e);
        return new ExceptionResult(500, "操作数据库异常",e.getMessage());
    }

    /**
     * 输入输出异常
     */
    @ExceptionHandler(value = IOException.class)
    public Object handleIOException(IOException e) {
        // Catches IOException subtypes other than the two with dedicated handlers.
        log.error(e.getMessage(), e);
        return new ExceptionResult(500, "输入输出异常",e.getMessage());
    }

    /**
     * 方法未找到异常
     */
    @ExceptionHandler(value = NoSuchMethodException.class)
    public Object handleNoSuchMethodException(NoSuchMethodException e) {
        // Reflection lookup of a missing method; NoSuchMethodError goes to
        // handleIncompatibleClassChangeError instead.
        log.error(e.getMessage(), e);
        return new ExceptionResult(500, "方法未找到异常",e.getMessage());
    }


}

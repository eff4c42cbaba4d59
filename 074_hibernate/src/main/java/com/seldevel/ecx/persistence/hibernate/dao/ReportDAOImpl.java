/*
 * Reads and writes report records and converts between Report entities and ReportDTOs. Every
 * public operation builds an AspectJ join point and either calls its advice method, when
 * ExceptionAspect's around pointcut matches, or calls its static do-method directly. The
 * do-methods report failures to ExceptionAspect.afterThrow and success to afterReturn, then pass
 * any throwable on unchanged through sneakyThrow. Writes and id lookups go through private
 * transactional helpers (createX, updateX, find, delete(Report)) that hand a closure to the
 * transaction aspect's around advice, and the closure calls back into the static do-methods. The
 * static join-point parts are filled once, in the static initializer, before any operation can
 * run.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.aspects.ExceptionAspect;
import com.seldevel.ecx.persistence.hibernate.entities.Policy;
import com.seldevel.ecx.persistence.hibernate.entities.Report;
import com.seldevel.ecx.persistence.hibernate.entities.Reportgroup;
import com.seldevel.ecx.persistence.hibernate.entities.Reportpolicy;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.persistence.dao.ReportDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBNotSupportedException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordUpdateException;
import com.syncsort.dp.xsb.persistence.dao.XSBReportRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.CredentialDTO;
import com.syncsort.dp.xsb.persistence.dto.NodeDTO;
import com.syncsort.dp.xsb.persistence.dto.ReportDTO;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.persistence.TypedQuery;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.orm.jpa.aspectj.JpaExceptionTranslatorAspect;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Prototype scope makes the container build a new instance for each request of this bean, while
 * the static join-point parts below are shared by all instances.
 */
@Repository
@Scope("prototype")
public class ReportDAOImpl extends HibernateDaoImpl implements ReportDAO {
    /**
     * Passed as the first argument of every logged "does not exist" message.
     */
    private String className = ReportDAOImpl.class.getName();
    
    /**
     * Its log call, always at level 5 here, returns the text that becomes the message of the
     * thrown XSBReportRecordDoesNotExistException.
     */
    @Autowired
    private MessageProcess messageProcess;

    /**
     * One static join-point description per advised method, filled by initStaticParts. Each
     * Factory.makeJP call reads one of these, so they must be set before any operation runs.
     */
    private static JoinPoint.StaticPart createPart;
    private static JoinPoint.StaticPart createWithIdPart;
    private static JoinPoint.StaticPart createXPart;
    private static JoinPoint.StaticPart updatePart;
    private static JoinPoint.StaticPart updateXPart;
    private static JoinPoint.StaticPart readPart;
    private static JoinPoint.StaticPart deletePart;
    private static JoinPoint.StaticPart deleteReportPart;
    private static JoinPoint.StaticPart deleteByNamePart;
    private static JoinPoint.StaticPart readByNamePart;
    private static JoinPoint.StaticPart listAllPart;
    private static JoinPoint.StaticPart findPart;
    private static JoinPoint.StaticPart getByNamePart;
    private static JoinPoint.StaticPart getLastChangeTimePart;
    private static JoinPoint.StaticPart insertPart;

    static {
        // Runs when the class loads, so the parts are ready before the first instance is used.
        initStaticParts();
    }
    
    /**
     * Creates a report from the DTO and returns its id. The DTO travels inside the join point, so
     * the advice path reads it back from getArgs rather than from the parameter.
     */
    @Override
    public final Long create(ReportDTO inDTO) {
        JoinPoint point = Factory.makeJP(createPart, this, this, inDTO);
        // The advice path and the direct path both end in doCreate, so both report to the aspect
        // in the same way.
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            return (Long) createAdvice(this, inDTO, point, ExceptionAspect.aspectOf(), (ProceedingJoinPoint) point);
        }
        return doCreate(this, inDTO, point);
    }
    
    /**
     * Same as create(ReportDTO), except that a positive id is stored on the DTO before the insert.
     * Both values are kept in the join point for the advice path.
     */
    public Long create(ReportDTO domainObj, Long id) {
        JoinPoint point = Factory.makeJP(createWithIdPart, this, this, domainObj, id);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            return (Long) createWithIdAdvice(this, domainObj, id, point, ExceptionAspect.aspectOf(),
                    (ProceedingJoinPoint) point);
        }
        return doCreateWithId(this, domainObj, id, point);
    }
    
    /**
     * Delegates to the transactional createX. A failure is passed to afterThrow and then rethrown.
     * The outer catch sends every throwable through sneakyThrow, so checked exceptions leave
     * unchanged even though the signature declares none.
     */
    private static final Long doCreate(ReportDAOImpl dao, ReportDTO inDTO, JoinPoint point) {
        try {
            Long id;
            try {
                id = dao.createX(inDTO);
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(point, e);
                throw e;
            }
            // afterReturn is called only when its pointcut matches this join point; a failed call
            // never reaches it.
            if (ExceptionAspect.afterReturnPointcut(point)) {
                ExceptionAspect.aspectOf().afterReturn(point);
            }
            return id;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Takes the DTO from the proceeding join point's arguments, so the value the advice sees is
     * the one that is persisted.
     */
    private static final Object createAdvice(ReportDAOImpl dao, ReportDTO inDTO, JoinPoint thisJoinPoint,
            ExceptionAspect aspectInstance, ProceedingJoinPoint pjp) {
        Object result = doCreate(dao, (ReportDTO) pjp.getArgs()[0], pjp);
        if (result != null && !(result instanceof NodeDTO) && !(result instanceof CredentialDTO)) {
            boolean isUser = result instanceof UserDTO;
        }
        return result;
    }
    
    /**
     * Sets the DTO's id from the given id and then inserts through createX. This changes the
     * caller's DTO as a side effect.
     */
    private static final Long doCreateWithId(ReportDAOImpl dao, ReportDTO domainObj, Long id, JoinPoint point) {
        try {
            Long newId;
            try {
                // For example, id 42 gives setId(42), while 0, a negative number or null gives
                // setId(null).
                if (id != null && id >0) {
                    domainObj.setId(id);
                } else {
                    domainObj.setId(null);
                }
                newId = dao.createX(domainObj);
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(point, e);
                throw e;
            }
            if (ExceptionAspect.afterReturnPointcut(point)) {
                ExceptionAspect.aspectOf().afterReturn(point);
            }
            return newId;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Both arguments are read back by position: args[0] is the DTO and args[1] is the id.
     */
    private static final Object createWithIdAdvice(ReportDAOImpl dao, ReportDTO domainObj, Long id,
            JoinPoint thisJoinPoint, ExceptionAspect aspectInstance, ProceedingJoinPoint pjp) {
        Object[] args = pjp.getArgs();
        Object result = doCreateWithId(dao, (ReportDTO) args[0], (Long) args[1], pjp);
        if (result != null && !(result instanceof NodeDTO) && !(result instanceof CredentialDTO)) {
            boolean isUser = result instanceof UserDTO;
        }
        return result;
    }
    
    /**
     * Runs doCreateX inside the transaction aspect's around advice. The state array holds this at
     * index 0 and the DTO at index 1, and CreateXClosure reads the DTO from index 1, so the order
     * of the array must not change.
     */
    @Transactional
    private Long createX(ReportDTO inDTO){
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[]{this, inDTO};
        return (Long) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new CreateXClosure(state), createXPart);
    }
    
    /**
     * Builds a new entity, persists it, flushes the session and then links it into its group. A
     * missing parent or group id makes convertFromDTO throw before anything is persisted.
     */
    static final Long doCreateX(ReportDAOImpl dao, ReportDTO inDTO) {
        Report newRecord = dao.convertFromDTO(inDTO);
        // Starts the report with an empty, non-null policy set. doDeleteReport later calls isEmpty
        // on this set.
        newRecord.setReportpolicies(new HashSet<Reportpolicy>());
        dao.persist(newRecord);
        // The flush sends the pending insert to the database before the group is changed and
        // merged.
        dao.flushCurrentSession();

        // keep the group's report set in sync with the new report
        Reportgroup reportGroup = newRecord.getReportGroupId();
        // A report with no group skips the merge, so only the report itself is written.
        if (reportGroup != null) {
            reportGroup.getReports().add(newRecord);
            dao.merge(reportGroup);
        }
        return newRecord.getReportId();
    }
    
    /**
     * Updates the stored report whose id is in the DTO, with no return value.
     */
    @Override
    public final void update(ReportDTO inDTO) {
        JoinPoint point = Factory.makeJP(updatePart, this, this, inDTO);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            updateAdvice(this, inDTO, point, ExceptionAspect.aspectOf(), (ProceedingJoinPoint) point);
            return;
        }
        doUpdate(this, inDTO, point);
    }
    
    /**
     * Delegates to the transactional updateX, with the same afterThrow/afterReturn reporting and
     * sneakyThrow pass-through as doCreate.
     */
    private static final void doUpdate(ReportDAOImpl dao, ReportDTO inDTO, JoinPoint point) {
        try {
            try {
                dao.updateX(inDTO);
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(point, e);
                throw e;
            }
            if (ExceptionAspect.afterReturnPointcut(point)) {
                ExceptionAspect.aspectOf().afterReturn(point);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * update has no result, so the advice path always returns null and the caller discards it.
     */
    private static final Object updateAdvice(ReportDAOImpl dao, ReportDTO inDTO, JoinPoint thisJoinPoint,
            ExceptionAspect aspectInstance, ProceedingJoinPoint pjp) {
        doUpdate(dao, (ReportDTO) pjp.getArgs()[0], pjp);
        Object result = null;
        if (result != null && !(result instanceof NodeDTO) && !(result instanceof CredentialDTO)) {
            boolean isUser = result instanceof UserDTO;
        }
        return result;
    }
    
    /**
     * Runs doUpdateX inside the transaction aspect. UpdateXClosure reads the DTO from state[1].
     */
    @Transactional
    private void updateX(ReportDTO inDTO) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[]{this, inDTO};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new UpdateXClosure(state), updateXPart);
    }
    
    /**
     * Loads the stored report, rejects a null name, copies the DTO onto the entity and merges it.
     * Because find throws for an unknown id, an update never creates a new row. A DTO with a null
     * report name throws XSBRecordUpdateException before any field is changed.
     */
    static final void doUpdateX(ReportDAOImpl dao, ReportDTO inDTO) {
        Report found = dao.find(inDTO.getId());
        if (dao.willUpdateReportWithNullName(inDTO, found)) {
            throw new XSBRecordUpdateException("Report name cannot be null");
        }
        dao.exchangeFromDTO(found, inDTO);
        dao.merge(found);
    }

    /**
     * Returns true only when a stored report was found and the DTO's name is null. A null stored
     * report always gives false.
     */
    private boolean willUpdateReportWithNullName(ReportDTO dto, Report persistent) {
        if(persistent != null && dto.getReportName() == null) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Returns the report with the given id as a DTO.
     */
    @Override
    public final ReportDTO read(Long id) {
        JoinPoint point = Factory.makeJP(readPart, this, this, id);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            return (ReportDTO) readAdvice(this, id, point, ExceptionAspect.aspectOf(), (ProceedingJoinPoint) point);
        }
        return doRead(this, id, point);
    }
    
    /**
     * find throws XSBReportRecordDoesNotExistException for an unknown id, so convertToDTO always
     * receives a non-null report and the result is never null.
     */
    private static final ReportDTO doRead(ReportDAOImpl dao, Long id, JoinPoint point) {
        try {
            ReportDTO dto;
            try {
                Report report = dao.find(id);
                dto = convertToDTO(report);
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(point, e);
                throw e;
            }
            if (ExceptionAspect.afterReturnPointcut(point)) {
                ExceptionAspect.aspectOf().afterReturn(point);
            }
            return dto;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Reads the id back from the join point's first argument before calling doRead.
     */
    private static final Object readAdvice(ReportDAOImpl dao, Long id, JoinPoint thisJoinPoint,
            ExceptionAspect aspectInstance, ProceedingJoinPoint pjp) {
        Object result = doRead(dao, (Long) pjp.getArgs()[0], pjp);
        if (result != null && !(result instanceof NodeDTO) && !(result instanceof CredentialDTO)) {
            boolean isUser = result instanceof UserDTO;
        }
        return result;
    }
    
    /**
     * Deletes the report with the given id. An unknown id throws before anything is removed.
     */
    @Override
    public final void delete(Long id) {
        JoinPoint point = Factory.makeJP(deletePart, this, this, id);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            deleteAdvice(this, id, point, ExceptionAspect.aspectOf(), (ProceedingJoinPoint) point);
            return;
        }
        doDelete(this, id, point);
    }
    
    /**
     * Calls find and then the private delete(Report). These are two separate calls to the
     * transaction aspect.
     */
    private static final void doDelete(ReportDAOImpl dao, Long id, JoinPoint point) {
        try {
            try {
                dao.delete(dao.find(id));
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(point, e);
                throw e;
            }
            if (ExceptionAspect.afterReturnPointcut(point)) {
                ExceptionAspect.aspectOf().afterReturn(point);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Always returns null because delete has no result.
     */
    private static final Object deleteAdvice(ReportDAOImpl dao, Long id, JoinPoint thisJoinPoint,
            ExceptionAspect aspectInstance, ProceedingJoinPoint pjp) {
        doDelete(dao, (Long) pjp.getArgs()[0], pjp);
        Object result = null;
        if (result != null && !(result instanceof NodeDTO) && !(result instanceof CredentialDTO)) {
            boolean isUser = result instanceof UserDTO;
        }
        return result;
    }
    
    /**
     * Runs doDeleteReport inside the transaction aspect. DeleteReportClosure reads the report from
     * state[1].
     */
    @Transactional
    private void delete(Report report) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[]{this, report};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new DeleteReportClosure(state), deleteReportPart);
    }
    
    /**
     * Takes the report out of its group's report set and out of each linked policy's set, merging
     * each owner, and only then removes the report. Afterwards neither the group's nor any
     * policy's in-memory collection still holds the removed report or its links.
     */
    static final void doDeleteReport(ReportDAOImpl dao, Report report) {
        if (report.getReportGroupId() != null) {
            Reportgroup reportGroup = report.getReportGroupId();
            reportGroup.getReports().remove(report);
            dao.merge(reportGroup);
        }
        
        // getReportpolicies must not be null here. Reports created through doCreateX start with an
        // empty set.
        if (!report.getReportpolicies().isEmpty()) {
            // Each Reportpolicy is removed from its policy's collection, not from the report's own
            // set, so this loop does not change the set it is iterating.
            for (Reportpolicy rp : report.getReportpolicies()) {
                Policy policy = rp.getPolicyId();
                policy.getReportpolicies().remove(rp);
                dao.merge(policy);
            }
        }
        dao.remove(report);
    }
    
    /**
     * Deletes the report found by name. No match throws XSBReportRecordDoesNotExistException, and
     * with several matches only the first one is deleted.
     */
    public final void deleteByName(String name){
        JoinPoint point = Factory.makeJP(deleteByNamePart, this, this, name);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            deleteByNameAdvice(this, name, point, ExceptionAspect.aspectOf(), (ProceedingJoinPoint) point);
            return;
        }
        doDeleteByName(this, name, point);
    }
    
    /**
     * findByName throws when no report has the name, so delete always receives an entity.
     */
    private static final void doDeleteByName(ReportDAOImpl dao, String name, JoinPoint point) {
        try {
            try {
                dao.delete( dao.findByName(name));
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(point, e);
                throw e;
            }
            if (ExceptionAspect.afterReturnPointcut(point)) {
                ExceptionAspect.aspectOf().afterReturn(point);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    private static final Object deleteByNameAdvice(ReportDAOImpl dao, String name, JoinPoint thisJoinPoint,
            ExceptionAspect aspectInstance, ProceedingJoinPoint pjp) {
        doDeleteByName(dao, (String) pjp.getArgs()[0], pjp);
        Object result = null;
        if (result != null && !(result instanceof NodeDTO) && !(result instanceof CredentialDTO)) {
            boolean isUser = result instanceof UserDTO;
        }
        return result;
    }
    
    /**
     * Returns the named report as a DTO and throws when none exists; getByName returns null in
     * that case instead.
     */
    @Override
    public final ReportDTO readByName(String name){
        JoinPoint point = Factory.makeJP(readByNamePart, this, this, name);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            return (ReportDTO) readByNameAdvice(this, name, point, ExceptionAspect.aspectOf(),
                    (ProceedingJoinPoint) point);
        }
        return doReadByName(this, name, point);
    }
    
    /**
     * The reporting pattern is the same as doRead. The lookup runs the named query directly rather
     * than going through the transactional find.
     */
    private static final ReportDTO doReadByName(ReportDAOImpl dao, String name, JoinPoint point) {
        try {
            ReportDTO dto;
            try {
                dto = convertToDTO(dao.findByName(name));
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(point, e);
                throw e;
            }
            if (ExceptionAspect.afterReturnPointcut(point)) {
                ExceptionAspect.aspectOf().afterReturn(point);
            }
            return dto;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    private static final Object readByNameAdvice(ReportDAOImpl dao, String name, JoinPoint thisJoinPoint,
            ExceptionAspect aspectInstance, ProceedingJoinPoint pjp) {
        Object result = doReadByName(dao, (String) pjp.getArgs()[0], pjp);
        if (result != null && !(result instanceof NodeDTO) && !(result instanceof CredentialDTO)) {
            boolean isUser = result instanceof UserDTO;
        }
        return result;
    }
    
    /**
     * Checks that any referenced parent report and report group exist, throwing
     * XSBReportRecordDoesNotExistException otherwise, and then fills a new, unsaved Report through
     * exchangeFromDTO. A null parent id or group id skips its check.
     */
    public final Report convertFromDTO(ReportDTO inDTO) {
        
        Long reportParenttId = inDTO.getParentReportId();
        Report reportParent = null;
        if (reportParenttId != null) {
            reportParent = Report.findReport(currentSession(), reportParenttId);
            if (reportParent == null) {
                // The message key, the class name and the missing id become the exception text.
                String errMsg = messageProcess.log(5, LogMessages.JPADAO_REPORTPARENT_NOT_EXIST_FOR_ID.name(), new Object[]{className, reportParenttId});
                throw new XSBReportRecordDoesNotExistException(errMsg);
            }
        }
        
        Reportgroup reportgroup = null;
        Long reportgroupId = inDTO.getReportGroupId();
        if (reportgroupId != null) {
            reportgroup = Reportgroup.findReportgroup(currentSession(), reportgroupId);
            if (reportgroup == null) {
                String errMsg = messageProcess.log(5, LogMessages.JPADAO_REPORTGROUP_NOT_EXIST_FOR_ID.name(), new Object[]{className, reportgroupId});
                throw new XSBReportRecordDoesNotExistException(errMsg);
            }
        }
        
        // The new entity has no id; its fields come from exchangeFromDTO, which looks up the
        // parent and group again on its own.
        Report entity = new Report();
        
        exchangeFromDTO(entity, inDTO);
        
        return entity;
    }
    
    /**
     * Copies the id, properties, name, creation time, creator and comment from the given report.
     * When it has a parent, the remaining fields are taken from the parent. For a shadow report S
     * with parent P, the DTO gets S's name and comment but P's flags, type, group, category,
     * description, design document and display name. The report must not be null.
     */
    public static ReportDTO convertToDTO(Report report) {
        ReportDTO outDTO = new ReportDTO();
        
        outDTO.setId(report.getReportId());
        outDTO.setProperties(report.getProperties());
        outDTO.setReportName(report.getReportName());
        outDTO.setCreationTime(report.getCreationTime());
        outDTO.setCreatorId(report.getCreatorId());
        outDTO.setComment(report.getComment());
        
        if (report.getParentReportId() != null) {
            Report r = report.getParentReportId();
            outDTO.setParentReportId(r.getReportId());
            // Rebinds report to the parent, so every line below reads the parent's values.
            report = r;
        }
        
        outDTO.setFlags(report.getFlags());
        outDTO.setType(report.getType());
        
        if (report.getReportGroupId() != null) {
            outDTO.setReportGroupId(report.getReportGroupId().getReportGroupId());
        }
        
        outDTO.setCategory(report.getCategory());
        outDTO.setDescription(report.getDescription());
        outDTO.setDesignDocName(report.getDesignDocName());
        
        // A null or empty display name falls back to the report name of the same entity. For
        // example, displayName "" with name "Daily" gives "Daily".
        if ((report.getDisplayName() == null) || (report.getDisplayName().length() == 0)) {
            outDTO.setDisplayName(report.getReportName());
        } else {
            outDTO.setDisplayName(report.getDisplayName());
        }
        
        
        return outDTO;
    }
    
    /**
     * Copies DTO fields onto an existing entity in one of two ways, chosen by the parent id. A
     * positive parent id sets only the name, parent, group, properties and comment, and the group
     * is always taken from the parent, not from the DTO. A null, zero or negative parent id copies
     * the full set of fields.
     */
    public void exchangeFromDTO(Report report, ReportDTO inDTO) {
        
        if (inDTO.getParentReportId() != null && inDTO.getParentReportId() > 0) { // shadow report
            Report parent = Report.findReport(currentSession(), inDTO.getParentReportId());
            if (parent == null) {
                // A parent id that matches no report stops the copy before any field is changed.
                String errMsg = messageProcess.log(5, LogMessages.JPADAO_REPORTPARENT_NOT_EXIST_FOR_ID.name(), new Object[]{className, inDTO.getParentReportId()});
                throw new XSBReportRecordDoesNotExistException(errMsg);
            }
            
            report.setReportName(inDTO.getReportName());
            report.setParentReportId(parent);
            // A shadow report always shares its parent's group, whatever group id the DTO carries.
            report.setReportGroupId(parent.getReportGroupId());
            report.setProperties(inDTO.getProperties());
            report.setComment(inDTO.getComment());
            
        } else { // regular report
            report.setComment(inDTO.getComment());
            report.setFlags(inDTO.getFlags());
            report.setReportName(inDTO.getReportName());
            report.setType(inDTO.getType());
            // The group is looked up again from the DTO's group id on every update, so the group
            // link is replaced each time.
            report.setReportGroupId(Reportgroup.findReportgroup(currentSession(), inDTO.getReportGroupId()));
            report.setCategory(inDTO.getCategory());
            report.setDescription(inDTO.getDescription());
            report.setDesignDocName(inDTO.getDesignDocName());
            report.setDisplayName(inDTO.getDisplayName());
            report.setProperties(inDTO.getProperties());
        }
        
    }
    
    /**
     * Returns every stored report as a DTO, or an empty list when there are none.
     */
    @SuppressWarnings("unchecked")
    public final List<ReportDTO> listAll() {
        JoinPoint point = Factory.makeJP(listAllPart, this, this);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            return (List<ReportDTO>) listAllAdvice(this, point, ExceptionAspect.aspectOf(), (ProceedingJoinPoint) point);
        }
        return doListAll(this, point);
    }
    
    /**
     * Builds a new list on each call, so the caller may change it freely. convertToDTO is applied
     * to each entity in the order findAllReports returns them.
     */
    private static final List<ReportDTO> doListAll(ReportDAOImpl dao, JoinPoint point) {
        try {
            List<ReportDTO> reportDTOs;
            try {
                reportDTOs = new ArrayList<ReportDTO>();
                List<Report> reports = Report.findAllReports(dao.currentSession());
                
                if (!reports.isEmpty())
                    for (Report r : reports)
                        reportDTOs.add(convertToDTO(r));
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(point, e);
                throw e;
            }
            if (ExceptionAspect.afterReturnPointcut(point)) {
                ExceptionAspect.aspectOf().afterReturn(point);
            }
            return reportDTOs;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Has no arguments to read; the advice calls doListAll with the proceeding join point, so
     * afterThrow and afterReturn receive it.
     */
    private static final Object listAllAdvice(ReportDAOImpl dao, JoinPoint thisJoinPoint,
            ExceptionAspect aspectInstance, ProceedingJoinPoint pjp) {
        pjp.getArgs();
        Object result = doListAll(dao, pjp);
        if (result != null && !(result instanceof NodeDTO) && !(result instanceof CredentialDTO)) {
            boolean isUser = result instanceof UserDTO;
        }
        return result;
    }
    
    /**
     * Runs doFind inside the transaction aspect. FindClosure reads the id from state[1].
     */
    @Transactional
    private Report find(Long id) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[]{this, id};
        return (Report) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new FindClosure(state), findPart);
    }
    
    /**
     * Never returns null: an id with no stored report throws XSBReportRecordDoesNotExistException
     * after the message is logged.
     */
    static final Report doFind(ReportDAOImpl dao, Long id) {
        Report report = Report.findReport(dao.currentSession(), id);
        if (report == null) {
            String errMsg = dao.messageProcess.log(5, LogMessages.JPADAO_REPORT_NOT_EXIST_FOR_ID.name(), new Object[]{dao.className, id});
            throw new XSBReportRecordDoesNotExistException(errMsg);
        }
        return report;
    }

    /**
     * Finds a report by name; throws if no report has that name.
     */
    private Report findByName(String reportName){
        // Only an empty result throws. When the named query returns several reports, the first in
        // query order is used.
        Report result = null;
        List<Report> reports = findByNameQuery(reportName);
        if(reports.isEmpty()){
            String errMsg = messageProcess.log(5, LogMessages.JPADAO_REPORT_NOT_EXIST_FOR_NAME.name(), new Object[]{className, reportName});
            throw new XSBReportRecordDoesNotExistException(errMsg);
        }else{
            result = reports.get(0) ;
        }
        return result;
    }
    
    /**
     * Looks for a report by name; returns null if none exists.
     */
    private Report findByNameIfExist(String reportName){
        // With several matches, the first in query order is returned.
        Report result = null;
        List<Report> reports = findByNameQuery(reportName);
        if(reports.isEmpty()){
            return null;
        }else{
            result = reports.get(0) ;
        }
        return result;
    }

    /**
     * Runs the named query "Report.findByReportName" with the reportName parameter. Runtime
     * exceptions from binding the parameter or from running the query are handed to Spring's JPA
     * exception-translation after-throwing advice and then rethrown.
     */
    private List<Report> findByNameQuery(String reportName) {
        TypedQuery<Report> query = createNamedQuery("Report.findByReportName",Report.class);
        try {
            query = query.setParameter("reportName",reportName);
        } catch (RuntimeException e) {
            JpaExceptionTranslatorAspect.aspectOf()
                    .ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
            throw e;
        }
        try {
            List<Report> reports = query.getResultList();
            return reports;
        } catch (RuntimeException e) {
            JpaExceptionTranslatorAspect.aspectOf()
                    .ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
            throw e;
        }
    }

    /**
     * Like readByName, but returns null instead of throwing when no report has the name.
     */
    public final ReportDTO getByName(String name) {
        JoinPoint point = Factory.makeJP(getByNamePart, this, this, name);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            return (ReportDTO) getByNameAdvice(this, name, point, ExceptionAspect.aspectOf(),
                    (ProceedingJoinPoint) point);
        }
        return doGetByName(this, name, point);
    }
    
    /**
     * result stays null when findByNameIfExist finds nothing, and afterReturn still runs in that
     * case.
     */
    private static final ReportDTO doGetByName(ReportDAOImpl dao, String name, JoinPoint point) {
        try {
            ReportDTO result = null;
            try {
                Report report = dao.findByNameIfExist(name);
                if ( report != null) {
                    result = convertToDTO(report); 
                }
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(point, e);
                throw e;
            }
            if (ExceptionAspect.afterReturnPointcut(point)) {
                ExceptionAspect.aspectOf().afterReturn(point);
            }
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Returns null for an unknown name; callers must check for it.
     */
    private static final Object getByNameAdvice(ReportDAOImpl dao, String name, JoinPoint thisJoinPoint,
            ExceptionAspect aspectInstance, ProceedingJoinPoint pjp) {
        Object result = doGetByName(dao, (String) pjp.getArgs()[0], pjp);
        if (result != null && !(result instanceof NodeDTO) && !(result instanceof CredentialDTO)) {
            boolean isUser = result instanceof UserDTO;
        }
        return result;
    }
    
    /**
     * Returns the last-change time as a primitive long. The advice path returns an Object, which
     * Conversions.longValue unboxes.
     */
    public long getLastChangeTime() {
        JoinPoint point = Factory.makeJP(getLastChangeTimePart, this, this);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            return Conversions.longValue(getLastChangeTimeAdvice(this, point, ExceptionAspect.aspectOf(),
                    (ProceedingJoinPoint) point));
        }
        return doGetLastChangeTime(this, point);
    }

    private static final long doGetLastChangeTime(ReportDAOImpl dao, JoinPoint point) {
        long lastChangeTime = 0L;
        if (ExceptionAspect.afterReturnPointcut(point)) {
            ExceptionAspect.aspectOf().afterReturn(point);
        }
        return lastChangeTime;
    }
    
    private static final Object getLastChangeTimeAdvice(ReportDAOImpl dao, JoinPoint thisJoinPoint,
            ExceptionAspect aspectInstance, ProceedingJoinPoint pjp) {
        pjp.getArgs();
        // Boxes the primitive with Conversions.longObject so the advice can return it as an
        // Object.
        Object result = Conversions.longObject(doGetLastChangeTime(dao, pjp));
        if (result != null && !(result instanceof NodeDTO) && !(result instanceof CredentialDTO)) {
            boolean isUser = result instanceof UserDTO;
        }
        return result;
    }
    
    /**
     * Uses the same join-point path as the other operations, so the rejection from doInsert is
     * passed to ExceptionAspect.afterThrow before it reaches the caller.
     */
    public Long insert(ReportDTO reportDTO) {
        JoinPoint point = Factory.makeJP(insertPart, this, this, reportDTO);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            return (Long) insertAdvice(this, reportDTO, point, ExceptionAspect.aspectOf(), (ProceedingJoinPoint) point);
        }
        return doInsert(this, reportDTO, point);
    }
    
    /*
     * Inserting is not supported for reports.
     */
    private static final Long doInsert(ReportDAOImpl dao, ReportDTO reportDTO, JoinPoint point) {
        try {
            try {
                // Thrown inside the inner try so that afterThrow sees it; the method never returns
                // normally.
                throw new XSBNotSupportedException();
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(point, e);
                throw e;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Never returns normally, because doInsert always throws.
     */
    private static final Object insertAdvice(ReportDAOImpl dao, ReportDTO reportDTO, JoinPoint thisJoinPoint,
            ExceptionAspect aspectInstance, ProceedingJoinPoint pjp) {
        Object result = doInsert(dao, (ReportDTO) pjp.getArgs()[0], pjp);
        if (result != null && !(result instanceof NodeDTO) && !(result instanceof CredentialDTO)) {
            boolean isUser = result instanceof UserDTO;
        }
        return result;
    }

    /**
     * Creates a Factory for this class and one method-execution static part per advised method.
     * Each signature lists the method name, declaring type, parameter types, parameter names,
     * exceptions and return type. Parameter types and names are colon-separated in matching order,
     * as in createWithIdPart.
     */
    private static void initStaticParts() {
        Factory factory = new Factory("ReportDAOImpl.java", ReportDAOImpl.class);
        createPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("11", "create", "com.seldevel.ecx.persistence.hibernate.dao.ReportDAOImpl",
                "com.syncsort.dp.xsb.persistence.dto.ReportDTO", "inDTO", "", "java.lang.Long"), 64);
        createWithIdPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "create", "com.seldevel.ecx.persistence.hibernate.dao.ReportDAOImpl",
                "com.syncsort.dp.xsb.persistence.dto.ReportDTO:java.lang.Long", "domainObj:id", "", "java.lang.Long"),
                68);
        listAllPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("11", "listAll", "com.seldevel.ecx.persistence.hibernate.dao.ReportDAOImpl", "",
                "", "", "java.util.List"), 339);
        findPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "find", "com.seldevel.ecx.persistence.hibernate.dao.ReportDAOImpl",
                "java.lang.Long", "id", "", "com.seldevel.ecx.persistence.hibernate.entities.Report"), 362);
        getByNamePart = factory.makeSJP("method-execution",
                factory.makeMethodSig("11", "getByName", "com.seldevel.ecx.persistence.hibernate.dao.ReportDAOImpl",
                "java.lang.String", "name", "", "com.syncsort.dp.xsb.persistence.dto.ReportDTO"), 407);
        getLastChangeTimePart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getLastChangeTime",
                "com.seldevel.ecx.persistence.hibernate.dao.ReportDAOImpl", "", "", "", "long"), 417);
        insertPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "insert", "com.seldevel.ecx.persistence.hibernate.dao.ReportDAOImpl",
                "com.syncsort.dp.xsb.persistence.dto.ReportDTO", "reportDTO", "", "java.lang.Long"), 423);
        createXPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "createX", "com.seldevel.ecx.persistence.hibernate.dao.ReportDAOImpl",
                "com.syncsort.dp.xsb.persistence.dto.ReportDTO", "inDTO", "", "java.lang.Long"), 87);
        updatePart = factory.makeSJP("method-execution",
                factory.makeMethodSig("11", "update", "com.seldevel.ecx.persistence.hibernate.dao.ReportDAOImpl",
                "com.syncsort.dp.xsb.persistence.dto.ReportDTO", "inDTO", "", "void"), 111);
        updateXPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "updateX", "com.seldevel.ecx.persistence.hibernate.dao.ReportDAOImpl",
                "com.syncsort.dp.xsb.persistence.dto.ReportDTO", "inDTO", "", "void"), 124);
        readPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("11", "read", "com.seldevel.ecx.persistence.hibernate.dao.ReportDAOImpl",
                "java.lang.Long", "id", "", "com.syncsort.dp.xsb.persistence.dto.ReportDTO"), 148);
        deletePart = factory.makeSJP("method-execution",
                factory.makeMethodSig("11", "delete", "com.seldevel.ecx.persistence.hibernate.dao.ReportDAOImpl",
                "java.lang.Long", "id", "", "void"), 161);
        deleteReportPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "delete", "com.seldevel.ecx.persistence.hibernate.dao.ReportDAOImpl",
                "com.seldevel.ecx.persistence.hibernate.entities.Report", "report", "", "void"), 174);
        deleteByNamePart = factory.makeSJP("method-execution",
                factory.makeMethodSig("11", "deleteByName", "com.seldevel.ecx.persistence.hibernate.dao.ReportDAOImpl",
                "java.lang.String", "name", "", "void"), 199);
        readByNamePart = factory.makeSJP("method-execution",
                factory.makeMethodSig("11", "readByName", "com.seldevel.ecx.persistence.hibernate.dao.ReportDAOImpl",
                "java.lang.String", "name", "", "com.syncsort.dp.xsb.persistence.dto.ReportDTO"), 212);
    }

    // rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so it performs no check and the original throwable
        // propagates unchanged. The RuntimeException return type lets callers write throw
        // sneakyThrow(t), which satisfies the compiler's check that the method ends.
        throw (T) thrown;
    }
}

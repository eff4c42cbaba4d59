/*
 * Maps Schedule entities to and from ScheduleDTO and runs create, read, update, delete and list on
 * the session inherited from HibernateDaoImpl. Most public operations build a join point from a
 * static part prepared once at class load. They then call an advice method when
 * ExceptionAspect.aroundPointcut matches, or the matching Impl method directly; both routes end in
 * that Impl, which reports failures to afterThrow and success to afterReturn. Atomic work hands a
 * closure holding {dao, argument} to the Spring transaction aspect's around advice, and the
 * closure's run calls a static Impl. Lookups by id or name throw XSBRecordDoesNotExistException
 * when nothing matches.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.aspects.ExceptionAspect;
import com.seldevel.ecx.persistence.hibernate.entities.Policy;
import com.seldevel.ecx.persistence.hibernate.entities.Policyschedule;
import com.seldevel.ecx.persistence.hibernate.entities.Schedule;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.persistence.dao.ScheduleSQLDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBNotSupportedException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.CredentialDTO;
import com.syncsort.dp.xsb.persistence.dto.NodeDTO;
import com.syncsort.dp.xsb.persistence.dto.ScheduleDTO;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.persistence.TypedQuery;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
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
 * ScheduleSQLDAOImpl.java
 * DAO implementation for database mapping.
 */
@Repository
@Scope("prototype")
public class ScheduleSQLDAOImpl extends HibernateDaoImpl implements ScheduleSQLDAO {

    /**
     * Passed as the first argument of the not-found log messages built in findByName and findImpl.
     */
    private static final String className = ScheduleSQLDAOImpl.class
            .getName();

    /**
     * There is one static join point part per intercepted method, all set by initJoinPoints.
     * Factory.makeJP joins one of them with the current target and arguments on each call, and the
     * transaction aspect receives the X variants directly.
     */
    private static JoinPoint.StaticPart createJp;
    private static JoinPoint.StaticPart createXJp;
    private static JoinPoint.StaticPart updateJp;
    private static JoinPoint.StaticPart updateXJp;
    private static JoinPoint.StaticPart readJp;
    private static JoinPoint.StaticPart deleteJp;
    private static JoinPoint.StaticPart deleteByNameJp;
    private static JoinPoint.StaticPart deleteScheduleJp;
    private static JoinPoint.StaticPart readByNameJp;
    private static JoinPoint.StaticPart listAllJp;
    private static JoinPoint.StaticPart findJp;
    private static JoinPoint.StaticPart updateScheduleCalendarJp;
    private static JoinPoint.StaticPart getLastChangeTimeJp;

    static {
        // This runs once at class load, before any instance method can read the static parts.
        initJoinPoints();
    }

    /**
     * @see com.syncsort.dp.xsb.persistence.dao.ScheduleSQLDAO#create(com.syncsort.dp.xsb.persistence.dto.ScheduleDTO
     *      )
     */
    @Override
    public final Long create(final ScheduleDTO inDTO) {
        // The join point carries this as both this and target, plus inDTO as its only argument.
        // The cast to ProceedingJoinPoint relies on Factory.makeJP returning an object that
        // implements it. When the pointcut matches, createAdvice re-reads the DTO from the join
        // point's arguments.
        JoinPoint point = Factory.makeJP(createJp, this, this, inDTO);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            return (Long) createAdvice(this, inDTO, point, ExceptionAspect.aspectOf(), (ProceedingJoinPoint) point);
        }
        // Even without the around advice, createImpl still reports to ExceptionAspect through
        // afterThrow and afterReturn.
        return createImpl(this, inDTO, point);
    }

    /**
     * This method allows {@link create} to execute as an atomic transaction.
     */
    @Transactional
    private Long createX(ScheduleDTO inDTO) {
        // Runs createXImpl inside the transaction aspect's around advice. CreateXClosure reads the
        // DTO from slot 1 of {this, inDTO}, so the array order must stay as it is. The advice's
        // Object result is cast back to Long.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (Long) aspect
                .ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                        new CreateXClosure(new Object[] { this, inDTO }), createXJp);
    }

    /**
     * @see com.syncsort.dp.xsb.persistence.dao.ScheduleSQLDAO#update(com.syncsort.dp.xsb.persistence.dto.ScheduleDTO
     *      )
     */
    @Override
    public final void update(final ScheduleDTO inDTO) {
        // Same dispatch as create: updateAdvice or updateImpl, and both end in updateX.
        JoinPoint point = Factory.makeJP(updateJp, this, this, inDTO);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            updateAdvice(this, inDTO, point, ExceptionAspect.aspectOf(), (ProceedingJoinPoint) point);
            return;
        }
        updateImpl(this, inDTO, point);
    }

    /**
     * This method allows {@link update} to execute as an atomic transaction.
     */
    @Transactional
    private void updateX(ScheduleDTO inDTO) {
        // UpdateXClosure returns null, so the advice's result is ignored here.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new UpdateXClosure(new Object[] { this, inDTO }), updateXJp);
    }

    /**
     * @see com.syncsort.dp.xsb.persistence.dao.ScheduleSQLDAO#read(java.lang.Long)
     */
    @Override
    public final ScheduleDTO read(final Long id) {
        // Both routes convert the entity found by find(id). An unknown id surfaces as
        // XSBRecordDoesNotExistException and never as a null DTO.
        JoinPoint point = Factory.makeJP(readJp, this, this, id);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            return (ScheduleDTO) readAdvice(this, id, point, ExceptionAspect.aspectOf(), (ProceedingJoinPoint) point);
        }
        return readImpl(this, id, point);
    }

    /**
     * @see com.syncsort.dp.xsb.persistence.dao.ScheduleSQLDAO#delete(java.lang.Long)
     */
    @Override
    public final void delete(final Long id) {
        // Both routes end in deleteImpl, which finds the schedule by id before deleting. A missing
        // id throws from findImpl before anything is removed.
        JoinPoint point = Factory.makeJP(deleteJp, this, this, id);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            deleteAdvice(this, id, point, ExceptionAspect.aspectOf(), (ProceedingJoinPoint) point);
            return;
        }
        deleteImpl(this, id, point);
    }

    /**
     * Deletes the schedule with the given name.
     */
    public final void deleteByName(final String name) {
        // Same shape as delete, but the schedule is resolved through the named query in
        // findByName.
        JoinPoint point = Factory.makeJP(deleteByNameJp, this, this, name);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            deleteByNameAdvice(this, name, point, ExceptionAspect.aspectOf(), (ProceedingJoinPoint) point);
            return;
        }
        deleteByNameImpl(this, name, point);
    }

    /**
     * This method allows {@link delete} and {@link deleteByName} to execute as an atomic transaction.
     */
    @Transactional
    private void deleteSchedule(Schedule schedule) {
        // DeleteScheduleClosure reads the schedule from slot 1 of {this, schedule}. Callers pass
        // an entity already returned by find or findByName.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new DeleteScheduleClosure(new Object[] { this, schedule }), deleteScheduleJp);
    }

    /**
     * @see com.syncsort.dp.xsb.persistence.dao.ScheduleSQLDAO#readByName(java.lang.String)
     */
    @Override
    public final ScheduleDTO readByName(final String name) {
        // Both routes end in readByNameImpl. A name with no match throws from findByName.
        JoinPoint point = Factory.makeJP(readByNameJp, this, this, name);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            return (ScheduleDTO) readByNameAdvice(this, name, point, ExceptionAspect.aspectOf(),
                    (ProceedingJoinPoint) point);
        }
        return readByNameImpl(this, name, point);
    }

    /**
     * Builds a new schedule entity from the given DTO.
     */
    public final Schedule convertFromDTO(ScheduleDTO inDTO) {
        // The id is copied from the DTO along with the other fields. Creation time and the policy
        // link set stay as the new Schedule's defaults, because exchangeFromDTO never sets them.
        Schedule outEntity = new Schedule();
        exchangeFromDTO(outEntity, inDTO);
        return outEntity;
    }

    /**
     * Builds a DTO from the given schedule entity.
     */
    public static ScheduleDTO convertToDTO(Schedule inEntity) {
        // Static and used by read, readByName and listAll. There is no null check, so callers pass
        // only entities returned by find, findByName or findAllSchedules.
        ScheduleDTO outDTO = new ScheduleDTO();

        // Unlike exchangeFromDTO, this direction also copies creation time. A field added to
        // either direction must be added to the other, or it will be lost on create or update.
        outDTO.setId(inEntity.getScheduleId());
        outDTO.setComment(inEntity.getComment());
        outDTO.setCreationTime(inEntity.getCreationTime());
        outDTO.setCreatorId(inEntity.getCreatorId());
        outDTO.setFlags(inEntity.getFlags());
        outDTO.setName(inEntity.getScheduleName());
        outDTO.setType(inEntity.getType());
        outDTO.setActivateDate(inEntity.getActivateDate());
        outDTO.setCronSpec(inEntity.getCronSpec());
        outDTO.setDay(inEntity.getDay());
        outDTO.setDeactivateDate(inEntity.getDeactivateDate());

        // The day-of-month, day-of-week and month-of-year flags are copied by separate helpers.
        // exchangeFromDTO calls their mirrors in the same order.
        dtoSetDom(outDTO, inEntity);

        dtoSetDow(outDTO, inEntity);

        outDTO.setFrequency(inEntity.getFrequency());
        outDTO.setMonth(inEntity.getMonth());

        dtoSetMoy(outDTO, inEntity);

        outDTO.setProperties(inEntity.getProperties());
        outDTO.setPriority(inEntity.getPriority());
        outDTO.setTodHour(inEntity.getTodHour());
        outDTO.setTodMinute(inEntity.getTodMinute());
        outDTO.setTodSecond(inEntity.getTodSecond());
        outDTO.setYear(inEntity.getYear());

        return outDTO;
    }

    /**
     * Copies Dom1 to Dom31 and DomLast one to one, 32 fields in all. scheduleSetDom performs the
     * reverse.
     */
    private static void dtoSetDom(ScheduleDTO outDTO, Schedule inEntity) {
        outDTO.setDom1(inEntity.getDom1());
        outDTO.setDom2(inEntity.getDom2());
        outDTO.setDom3(inEntity.getDom3());
        outDTO.setDom4(inEntity.getDom4());
        outDTO.setDom5(inEntity.getDom5());
        outDTO.setDom6(inEntity.getDom6());
        outDTO.setDom7(inEntity.getDom7());
        outDTO.setDom8(inEntity.getDom8());
        outDTO.setDom9(inEntity.getDom9());
        outDTO.setDom10(inEntity.getDom10());
        outDTO.setDom11(inEntity.getDom11());
        outDTO.setDom12(inEntity.getDom12());
        outDTO.setDom13(inEntity.getDom13());
        outDTO.setDom14(inEntity.getDom14());
        outDTO.setDom15(inEntity.getDom15());
        outDTO.setDom16(inEntity.getDom16());
        outDTO.setDom17(inEntity.getDom17());
        outDTO.setDom18(inEntity.getDom18());
        outDTO.setDom19(inEntity.getDom19());
        outDTO.setDom20(inEntity.getDom20());
        outDTO.setDom21(inEntity.getDom21());
        outDTO.setDom22(inEntity.getDom22());
        outDTO.setDom23(inEntity.getDom23());
        outDTO.setDom24(inEntity.getDom24());
        outDTO.setDom25(inEntity.getDom25());
        outDTO.setDom26(inEntity.getDom26());
        outDTO.setDom27(inEntity.getDom27());
        outDTO.setDom28(inEntity.getDom28());
        outDTO.setDom29(inEntity.getDom29());
        outDTO.setDom30(inEntity.getDom30());
        outDTO.setDom31(inEntity.getDom31());
        outDTO.setDomLast(inEntity.getDomLast());
    }

    /**
     * The DTO setters spell days in capitals (setDowMON) while the entity getters use capitalised
     * names (getDowMon). Each of the seven days plus dowLast is therefore paired by hand.
     */
    private static void dtoSetDow(ScheduleDTO outDTO, Schedule inEntity) {
        outDTO.setDowMON(inEntity.getDowMon());
        outDTO.setDowTUE(inEntity.getDowTue());
        outDTO.setDowWED(inEntity.getDowWed());
        outDTO.setDowTHU(inEntity.getDowThu());
        outDTO.setDowFRI(inEntity.getDowFri());
        outDTO.setDowSAT(inEntity.getDowSat());
        outDTO.setDowSUN(inEntity.getDowSun());
        outDTO.setDowLast(inEntity.getDowLast());
    }

    /**
     * The twelve months are paired the same way, with capitals on the DTO side and capitalised
     * names on the entity side.
     */
    private static void dtoSetMoy(ScheduleDTO outDTO, Schedule inEntity) {
        outDTO.setMoyJAN(inEntity.getMoyJan());
        outDTO.setMoyFEB(inEntity.getMoyFeb());
        outDTO.setMoyMAR(inEntity.getMoyMar());
        outDTO.setMoyAPR(inEntity.getMoyApr());
        outDTO.setMoyMAY(inEntity.getMoyMay());
        outDTO.setMoyJUN(inEntity.getMoyJun());
        outDTO.setMoyJUL(inEntity.getMoyJul());
        outDTO.setMoyAUG(inEntity.getMoyAug());
        outDTO.setMoySEP(inEntity.getMoySep());
        outDTO.setMoyOCT(inEntity.getMoyOct());
        outDTO.setMoyNOV(inEntity.getMoyNov());
        outDTO.setMoyDEC(inEntity.getMoyDec());
    }

    /**
     * Lists all schedules as DTOs.
     */
    @Transactional
    public final List<ScheduleDTO> listAll() {
        // The join point is built before the transaction starts and carried to ListAllClosure in
        // state slot 1. There, listAllDispatch chooses between listAllAdvice and listAllImpl, so
        // ExceptionAspect runs inside the transaction.
        JoinPoint point = Factory.makeJP(listAllJp, this, this);
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List) aspect
                .ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                        new ListAllClosure(new Object[] { this, point }),
                        listAllJp);
    }

    /**
     * Copies the DTO's values onto the given entity.
     *
     * @param outEntity
     * @param inDTO
     */
    public static void exchangeFromDTO(Schedule outEntity, ScheduleDTO inDTO) {
        // Overwrites the entity's fields, including its id, with the DTO's values. It serves new
        // entities through convertFromDTO and loaded ones through updateXImpl, where merge
        // follows. Creation time and policy links are never set here, so a loaded entity keeps
        // them.
        outEntity.setScheduleId(inDTO.getScheduleId());
        outEntity.setComment(inDTO.getComment());
        outEntity.setCreatorId(inDTO.getCreatorId());
        outEntity.setFlags(inDTO.getFlags());
        outEntity.setScheduleName(inDTO.getName());
        outEntity.setType(inDTO.getType());

        outEntity.setActivateDate(inDTO.getActivateDate());
        outEntity.setCronSpec(inDTO.getCronSpec());
        outEntity.setDay(inDTO.getDay());
        outEntity.setDeactivateDate(inDTO.getDeactivateDate());

        // The helper order matches convertToDTO, which makes the two directions easier to compare
        // field by field.
        scheduleSetDom(outEntity, inDTO);

        scheduleSetDow(outEntity, inDTO);

        outEntity.setFrequency(inDTO.getFrequency());
        outEntity.setMonth(inDTO.getMonth());

        scheduleSetMoy(outEntity, inDTO);

        outEntity.setProperties(inDTO.getProperties());
        outEntity.setPriority(inDTO.getPriority());
        outEntity.setTodHour(inDTO.getTodHour());
        outEntity.setTodMinute(inDTO.getTodMinute());
        outEntity.setTodSecond(inDTO.getTodSecond());
        outEntity.setYear(inDTO.getYear());
    }

    /**
     * Reverse of dtoSetDom: Dom1 to Dom31 plus DomLast.
     */
    private static void scheduleSetDom(Schedule outEntity, ScheduleDTO inDTO) {
        outEntity.setDom1(inDTO.getDom1());
        outEntity.setDom2(inDTO.getDom2());
        outEntity.setDom3(inDTO.getDom3());
        outEntity.setDom4(inDTO.getDom4());
        outEntity.setDom5(inDTO.getDom5());
        outEntity.setDom6(inDTO.getDom6());
        outEntity.setDom7(inDTO.getDom7());
        outEntity.setDom8(inDTO.getDom8());
        outEntity.setDom9(inDTO.getDom9());
        outEntity.setDom10(inDTO.getDom10());
        outEntity.setDom11(inDTO.getDom11());
        outEntity.setDom12(inDTO.getDom12());
        outEntity.setDom13(inDTO.getDom13());
        outEntity.setDom14(inDTO.getDom14());
        outEntity.setDom15(inDTO.getDom15());
        outEntity.setDom16(inDTO.getDom16());
        outEntity.setDom17(inDTO.getDom17());
        outEntity.setDom18(inDTO.getDom18());
        outEntity.setDom19(inDTO.getDom19());
        outEntity.setDom20(inDTO.getDom20());
        outEntity.setDom21(inDTO.getDom21());
        outEntity.setDom22(inDTO.getDom22());
        outEntity.setDom23(inDTO.getDom23());
        outEntity.setDom24(inDTO.getDom24());
        outEntity.setDom25(inDTO.getDom25());
        outEntity.setDom26(inDTO.getDom26());
        outEntity.setDom27(inDTO.getDom27());
        outEntity.setDom28(inDTO.getDom28());
        outEntity.setDom29(inDTO.getDom29());
        outEntity.setDom30(inDTO.getDom30());
        outEntity.setDom31(inDTO.getDom31());
        outEntity.setDomLast(inDTO.getDomLast());
    }

    /**
     * Reverse of dtoSetDow. It reads the capitalised DTO getters such as getDowMON and writes the
     * capitalised entity setters such as setDowMon.
     */
    private static void scheduleSetDow(Schedule outEntity, ScheduleDTO inDTO) {
        outEntity.setDowMon(inDTO.getDowMON());
        outEntity.setDowTue(inDTO.getDowTUE());
        outEntity.setDowWed(inDTO.getDowWED());
        outEntity.setDowThu(inDTO.getDowTHU());
        outEntity.setDowFri(inDTO.getDowFRI());
        outEntity.setDowSat(inDTO.getDowSAT());
        outEntity.setDowSun(inDTO.getDowSUN());
        outEntity.setDowLast(inDTO.getDowLast());
    }

    /**
     * Reverse of dtoSetMoy, covering the twelve month flags.
     */
    private static void scheduleSetMoy(Schedule outEntity, ScheduleDTO inDTO) {
        outEntity.setMoyJan(inDTO.getMoyJAN());
        outEntity.setMoyFeb(inDTO.getMoyFEB());
        outEntity.setMoyMar(inDTO.getMoyMAR());
        outEntity.setMoyApr(inDTO.getMoyAPR());
        outEntity.setMoyMay(inDTO.getMoyMAY());
        outEntity.setMoyJun(inDTO.getMoyJUN());
        outEntity.setMoyJul(inDTO.getMoyJUL());
        outEntity.setMoyAug(inDTO.getMoyAUG());
        outEntity.setMoySep(inDTO.getMoySEP());
        outEntity.setMoyOct(inDTO.getMoyOCT());
        outEntity.setMoyNov(inDTO.getMoyNOV());
        outEntity.setMoyDec(inDTO.getMoyDEC());
    }

    private Schedule findByName(String name) {

        // Runs the named query Schedule.findByScheduleName with the scheduleName parameter. Used
        // by readByNameImpl and deleteByNameImpl.
        TypedQuery<Schedule> query = createNamedQuery("Schedule.findByScheduleName",
                Schedule.class);

        try {
            // A RuntimeException here or in getResultList goes first to Spring's JPA exception
            // translator after-throwing advice. The original exception is rethrown only if that
            // advice returns normally.
            query = query.setParameter("scheduleName", name);
        } catch (RuntimeException e) {
            JpaExceptionTranslatorAspect.aspectOf()
                    .ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
            throw e;
        }

        List<Schedule> schedule;
        try {
            schedule = query.getResultList();
        } catch (RuntimeException e) {
            JpaExceptionTranslatorAspect.aspectOf()
                    .ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
            throw e;
        }
        // An empty result logs JPADAO_SCHEDULE_NOT_EXIST_FOR_NAME through messageProcess with the
        // class name and requested name. That logged text becomes the exception message.
        if (schedule.isEmpty()) {
            final String message = this.messageProcess.log(
                    5,
                    LogMessages.JPADAO_SCHEDULE_NOT_EXIST_FOR_NAME.name(),
                    new Object[] { className, name });

            throw new XSBRecordDoesNotExistException(message);
        } else {
            // If several rows share the name, only the first in query order is returned and the
            // rest are ignored.
            return schedule.get(0);
        }
    }

    /**
     * Looks up a schedule by id within a transaction.
     */
    @Transactional
    private Schedule find(Long id) {

        // Runs findImpl through the transaction aspect. FindClosure reads the id from slot 1 of
        // {this, id}, and the result is cast back to Schedule.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (Schedule) aspect
                .ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                        new FindClosure(new Object[] { this, id }), findJp);

    }

    public void updateScheduleCalendar(final Long schedId, final Long calId) {
        // Both ids go into the join point in order, and the advice reads them back as args[0] and
        // args[1]. Either route reaches updateScheduleCalendarImpl, which always throws, so this
        // method never completes normally.
        JoinPoint point = Factory.makeJP(updateScheduleCalendarJp, this, this, schedId, calId);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            updateScheduleCalendarAdvice(this, schedId, calId, point, ExceptionAspect.aspectOf(),
                    (ProceedingJoinPoint) point);
            return;
        }
        updateScheduleCalendarImpl(this, schedId, calId, point);
    }

    public long getLastChangeTime() {
        JoinPoint point = Factory.makeJP(getLastChangeTimeJp, this, this);
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) point)) {
            // The advice route returns a boxed Object, which Conversions.longValue unboxes into
            // the primitive result.
            return Conversions.longValue(getLastChangeTimeAdvice(this, point, ExceptionAspect.aspectOf(),
                    (ProceedingJoinPoint) point));
        }
        return getLastChangeTimeImpl(this, point);
    }

    /**
     * This is the shared body of create. An Exception from createX is reported to afterThrow and
     * rethrown. afterReturn runs only after success and only when afterReturnPointcut matches. The
     * outer catch passes any Throwable through rethrow, so checked exceptions propagate unwrapped
     * without being declared.
     */
    private static final Long createImpl(ScheduleSQLDAOImpl dao, ScheduleDTO inDTO, JoinPoint jp) {
        try {
            Long toReturn = null;
            try {
                toReturn = dao.createX(inDTO);
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(jp, e);
                throw e;
            }
            if (ExceptionAspect.afterReturnPointcut(jp)) {
                ExceptionAspect.aspectOf().afterReturn(jp);
            }
            return toReturn;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Called instead of createImpl when aroundPointcut matches. The DTO comes from af's first
     * argument, and af itself is handed on as the join point, so afterThrow and afterReturn
     * receive the proceeding join point.
     */
    private static final Object createAdvice(ScheduleSQLDAOImpl dao, ScheduleDTO inDTO, JoinPoint jp,
            ExceptionAspect eAspect, ProceedingJoinPoint af) {

        Object entity = null;
        entity = createImpl(dao, (ScheduleDTO) af.getArgs()[0], af);
        if (entity != null && !(entity instanceof NodeDTO) && !(entity instanceof CredentialDTO)) {
            boolean isUserDTO = entity instanceof UserDTO;
        }
        return entity;
    }

    /**
     * Runs inside createX's transaction. It converts the DTO, starts the schedule with an empty
     * policy link set, persists it, flushes the session, and returns the entity's id.
     */
    static final Long createXImpl(ScheduleSQLDAOImpl dao, ScheduleDTO inDTO) {
        Schedule outEntity = dao.convertFromDTO(inDTO);
        // A new schedule starts without policy links
        outEntity.setPolicyschedules(new HashSet<Policyschedule>());
        dao.persist(outEntity);
        // Flushing after persist sends the insert within the transaction. Database errors
        // therefore surface here and pass through createImpl's afterThrow, not later at commit.
        dao.flushCurrentSession();
        return outEntity.getScheduleId();
    }

    /**
     * Follows the same reporting pattern as createImpl, with no result.
     */
    private static final void updateImpl(ScheduleSQLDAOImpl dao, ScheduleDTO inDTO, JoinPoint jp) {
        try {
            try {
                dao.updateX(inDTO);
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(jp, e);
                throw e;
            }
            if (ExceptionAspect.afterReturnPointcut(jp)) {
                ExceptionAspect.aspectOf().afterReturn(jp);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Updates through updateImpl using af's first argument, and always returns null, which update
     * discards.
     */
    private static final Object updateAdvice(ScheduleSQLDAOImpl dao, ScheduleDTO inDTO, JoinPoint jp,
            ExceptionAspect eAspect, ProceedingJoinPoint af) {
        updateImpl(dao, (ScheduleDTO) af.getArgs()[0], af);
        Object entity = null;
        if (entity != null && !(entity instanceof NodeDTO) && !(entity instanceof CredentialDTO)) {
            boolean isUserDTO = entity instanceof UserDTO;
        }
        return entity;
    }

    /**
     * Runs inside updateX's transaction. It loads the entity by the DTO's getId value, which
     * throws XSBRecordDoesNotExistException if absent. It then overwrites the entity from the DTO
     * and merges it, leaving creation time and policy links as loaded.
     */
    static final void updateXImpl(ScheduleSQLDAOImpl dao, ScheduleDTO inDTO) {
        Schedule outEntity = dao.find(inDTO.getId());
        exchangeFromDTO(outEntity, inDTO);
        dao.merge(outEntity);
    }

    /**
     * find throws rather than returning null, so convertToDTO always receives an entity, and a
     * missing id reaches afterThrow.
     */
    private static final ScheduleDTO readImpl(ScheduleSQLDAOImpl dao, Long id, JoinPoint jp) {
        try {
            ScheduleDTO toReturn = null;
            try {
                toReturn = convertToDTO(dao.find(id));
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(jp, e);
                throw e;
            }
            if (ExceptionAspect.afterReturnPointcut(jp)) {
                ExceptionAspect.aspectOf().afterReturn(jp);
            }
            return toReturn;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Reads the id from af's first argument and returns the DTO as Object for read to cast back.
     */
    private static final Object readAdvice(ScheduleSQLDAOImpl dao, Long id, JoinPoint jp, ExceptionAspect eAspect,
            ProceedingJoinPoint af) {
        Object entity = null;
        entity = readImpl(dao, (Long) af.getArgs()[0], af);
        if (entity != null && !(entity instanceof NodeDTO) && !(entity instanceof CredentialDTO)) {
            boolean isUserDTO = entity instanceof UserDTO;
        }
        return entity;
    }

    /**
     * find runs before deleteSchedule, so a missing id throws before any policy link is touched.
     * The not-found exception is reported like any other failure.
     */
    private static final void deleteImpl(ScheduleSQLDAOImpl dao, Long id, JoinPoint jp) {
        try {
            try {
                Schedule outEntity = dao.find(id);
                dao.deleteSchedule(outEntity);
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(jp, e);
                throw e;
            }
            if (ExceptionAspect.afterReturnPointcut(jp)) {
                ExceptionAspect.aspectOf().afterReturn(jp);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final Object deleteAdvice(ScheduleSQLDAOImpl dao, Long id, JoinPoint jp, ExceptionAspect eAspect,
            ProceedingJoinPoint af) {
        deleteImpl(dao, (Long) af.getArgs()[0], af);
        Object entity = null;
        if (entity != null && !(entity instanceof NodeDTO) && !(entity instanceof CredentialDTO)) {
            boolean isUserDTO = entity instanceof UserDTO;
        }
        return entity;
    }

    /**
     * Same two steps as deleteImpl, but resolves the schedule by name. Duplicate names delete only
     * the first match.
     */
    private static final void deleteByNameImpl(ScheduleSQLDAOImpl dao, String name, JoinPoint jp) {
        try {
            try {
                Schedule outEntity = dao.findByName(name);
                dao.deleteSchedule(outEntity);
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(jp, e);
                throw e;
            }
            if (ExceptionAspect.afterReturnPointcut(jp)) {
                ExceptionAspect.aspectOf().afterReturn(jp);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final Object deleteByNameAdvice(ScheduleSQLDAOImpl dao, String name, JoinPoint jp,
            ExceptionAspect eAspect, ProceedingJoinPoint af) {
        // Reads the name from af's first argument. The result is always null and discarded by
        // deleteByName.
        deleteByNameImpl(dao, (String) af.getArgs()[0], af);
        Object entity = null;
        if (entity != null && !(entity instanceof NodeDTO) && !(entity instanceof CredentialDTO)) {
            boolean isUserDTO = entity instanceof UserDTO;
        }
        return entity;
    }

    /**
     * Runs inside deleteSchedule's transaction. Each link is removed from its owning Policy's own
     * set and that policy merged before the schedule is removed, so no policy still lists the
     * link. The loop iterates the schedule's set, which it never modifies. An empty set goes
     * straight to remove.
     */
    static final void deleteScheduleImpl(ScheduleSQLDAOImpl dao, Schedule pSchedule) {
        for (Policyschedule ps : pSchedule.getPolicyschedules()) {
            Policy policy = ps.getPolicyId();
            policy.getPolicyschedules().remove(ps);
            dao.merge(policy);
        }
        dao.remove(pSchedule);
    }

    /**
     * Same pattern as readImpl. It looks up by name through the named query instead of by id.
     */
    private static final ScheduleDTO readByNameImpl(ScheduleSQLDAOImpl dao, String name, JoinPoint jp) {
        try {
            ScheduleDTO toReturn = null;
            try {
                toReturn = convertToDTO(dao.findByName(name));
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(jp, e);
                throw e;
            }
            if (ExceptionAspect.afterReturnPointcut(jp)) {
                ExceptionAspect.aspectOf().afterReturn(jp);
            }
            return toReturn;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final Object readByNameAdvice(ScheduleSQLDAOImpl dao, String name, JoinPoint jp,
            ExceptionAspect eAspect, ProceedingJoinPoint af) {
        Object entity = null;
        // Reads the name from af's first argument and returns the DTO as Object.
        entity = readByNameImpl(dao, (String) af.getArgs()[0], af);
        if (entity != null && !(entity instanceof NodeDTO) && !(entity instanceof CredentialDTO)) {
            boolean isUserDTO = entity instanceof UserDTO;
        }
        return entity;
    }

    /**
     * Loads every schedule with Schedule.findAllSchedules on the current session and converts each
     * one in order. No rows give an empty ArrayList, never null.
     */
    private static final List listAllImpl(ScheduleSQLDAOImpl dao, JoinPoint jp) {
        try {
            List toReturn = null;
            try {
                toReturn = new ArrayList();
                List<Schedule> schedule = Schedule.findAllSchedules(dao.currentSession());
                if(!schedule.isEmpty()) {
                            for(Schedule outEntity: schedule) {
                                toReturn.add(convertToDTO(outEntity));
                            }
                        }
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(jp, e);
                throw e;
            }
            if (ExceptionAspect.afterReturnPointcut(jp)) {
                ExceptionAspect.aspectOf().afterReturn(jp);
            }
            return toReturn;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Called by listAllDispatch when aroundPointcut matches. It passes af on as the join point for
     * the ExceptionAspect callbacks.
     */
    private static final Object listAllAdvice(ScheduleSQLDAOImpl dao, JoinPoint jp,
            ExceptionAspect eAspect, ProceedingJoinPoint af) {
        Object entity = null;
        af.getArgs();
        entity = listAllImpl(dao, af);
        if (entity != null && !(entity instanceof NodeDTO) && !(entity instanceof CredentialDTO)) {
            boolean isUserDTO = entity instanceof UserDTO;
        }
        return entity;
    }
    
    
    /**
     * Called from ListAllClosure within listAll's transaction. jp is the object Factory.makeJP
     * built in listAll, and the ProceedingJoinPoint cast depends on that.
     */
    static final List listAllDispatch(ScheduleSQLDAOImpl dao, JoinPoint jp) {
        if (ExceptionAspect.aroundPointcut((ProceedingJoinPoint) jp)) {
            return (List)listAllAdvice(dao, jp, ExceptionAspect.aspectOf(), (ProceedingJoinPoint)jp);
        } else {
            return listAllImpl(dao, jp);
        }
    }

    /**
     * Looks the entity up with Schedule.findSchedule on the current session. A null result logs
     * JPADAO_SCHEDULE_NOT_EXIST_FOR_ID with the class name and id, then throws
     * XSBRecordDoesNotExistException, so callers never receive null.
     */
    static final Schedule findImpl(ScheduleSQLDAOImpl dao, Long id) {
        Schedule outEntity = Schedule.findSchedule(dao.currentSession(), id);
        if (null == outEntity) {
            final String message = dao.messageProcess.log(
                    5,
                    LogMessages.JPADAO_SCHEDULE_NOT_EXIST_FOR_ID.name(),
                    new Object[] { className, id });
            throw new XSBRecordDoesNotExistException(message);
        }
        return outEntity;
    }

    /**
     * Every call throws XSBNotSupportedException. afterThrow sees it with this join point, then
     * rethrow propagates it, and afterReturn is never reached.
     */
    private static final void updateScheduleCalendarImpl(ScheduleSQLDAOImpl dao, final Long schedId, final Long calId,
            JoinPoint jp) {
        try {
            try {
                throw new XSBNotSupportedException();
            } catch (Exception e) {
                ExceptionAspect.aspectOf().afterThrow(jp, e);
                throw e;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final Object updateScheduleCalendarAdvice(ScheduleSQLDAOImpl dao, final Long schedId,
            final Long calId, JoinPoint jp, ExceptionAspect eAspect, ProceedingJoinPoint af) {

        Object[] args = af.getArgs();
        // The two ids are read back from the join point in the order getLastChangeTime's sibling
        // updateScheduleCalendar put them, schedId first.
        updateScheduleCalendarImpl(dao, (Long) args[0], (Long) args[1], af);
        Object entity = null;
        if (entity != null && !(entity instanceof NodeDTO) && !(entity instanceof CredentialDTO)) {
            boolean isUserDTO = entity instanceof UserDTO;
        }
        return entity;
    }

    /**
     * There is no try block, so afterThrow is never called from this path. Only afterReturn runs,
     * and only when its pointcut matches.
     */
    private static final long getLastChangeTimeImpl(ScheduleSQLDAOImpl dao, JoinPoint jp) {
        long toReturn = 0;
        if (ExceptionAspect.afterReturnPointcut(jp)) {
            ExceptionAspect.aspectOf().afterReturn(jp);
        }
        return toReturn;
    }

    private static final Object getLastChangeTimeAdvice(ScheduleSQLDAOImpl dao, JoinPoint jp,
            ExceptionAspect eAspect, ProceedingJoinPoint af) {
        Object entity = null;
        af.getArgs();
        // The primitive long is boxed to Object here, and getLastChangeTime unboxes it with
        // Conversions.longValue.
        entity = (Object) getLastChangeTimeImpl(dao, af);
        if (entity != null && !(entity instanceof NodeDTO) && !(entity instanceof CredentialDTO)) {
            boolean isUserDTO = entity instanceof UserDTO;
        }
        return entity;
    }

    /**
     * Injected by Spring and read by findByName and findImpl to log and build the not-found
     * message. An instance created outside the container has null here, and those paths would
     * fail.
     */
    @Autowired
    private MessageProcess messageProcess;

    private static void initJoinPoints() {
        // Builds one method-execution static part per intercepted method from its name, declaring
        // type, parameter types and names, and return type. Each field must describe the method
        // that passes it to makeJP or to the transaction aspect. Otherwise ExceptionAspect and the
        // transaction aspect see the wrong signature.
        Factory factory = new Factory("ScheduleSQLDAOImpl.java", ScheduleSQLDAOImpl.class);
        findJp = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("2", "find", "com.seldevel.ecx.persistence.hibernate.dao.ScheduleSQLDAOImpl", "java.lang.Long", "id", "", "com.seldevel.ecx.persistence.hibernate.entities.Schedule"), 460);
        // With several parameters, the types and names are colon-separated in matching order, here
        // schedId then calId.
        updateScheduleCalendarJp = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "updateScheduleCalendar", "com.seldevel.ecx.persistence.hibernate.dao.ScheduleSQLDAOImpl", "java.lang.Long:java.lang.Long", "schedId:calId", "", "void"), 472);
        getLastChangeTimeJp = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "getLastChangeTime", "com.seldevel.ecx.persistence.hibernate.dao.ScheduleSQLDAOImpl", "", "", "", "long"), 477);
        updateJp = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("11", "update", "com.seldevel.ecx.persistence.hibernate.dao.ScheduleSQLDAOImpl", "com.syncsort.dp.xsb.persistence.dto.ScheduleDTO", "inDTO", "", "void"), 89);
        updateXJp = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("2", "updateX", "com.seldevel.ecx.persistence.hibernate.dao.ScheduleSQLDAOImpl", "com.syncsort.dp.xsb.persistence.dto.ScheduleDTO", "inDTO", "", "void"), 103);
        readJp = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("11", "read", "com.seldevel.ecx.persistence.hibernate.dao.ScheduleSQLDAOImpl", "java.lang.Long", "id", "", "com.syncsort.dp.xsb.persistence.dto.ScheduleDTO"), 121);
        deleteJp = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("11", "delete", "com.seldevel.ecx.persistence.hibernate.dao.ScheduleSQLDAOImpl", "java.lang.Long", "id", "", "void"), 136);
        deleteByNameJp = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("11", "deleteByName", "com.seldevel.ecx.persistence.hibernate.dao.ScheduleSQLDAOImpl", "java.lang.String", "name", "", "void"), 152);
        deleteScheduleJp = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("2", "deleteSchedule", "com.seldevel.ecx.persistence.hibernate.dao.ScheduleSQLDAOImpl", "com.seldevel.ecx.persistence.hibernate.entities.Schedule", "schedule", "", "void"), 163);
        readByNameJp = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("11", "readByName", "com.seldevel.ecx.persistence.hibernate.dao.ScheduleSQLDAOImpl", "java.lang.String", "name", "", "com.syncsort.dp.xsb.persistence.dto.ScheduleDTO"), 186);
        listAllJp = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("11", "listAll", "com.seldevel.ecx.persistence.hibernate.dao.ScheduleSQLDAOImpl", "", "", "", "java.util.List"), 316);
        createJp = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("11", "create", "com.seldevel.ecx.persistence.hibernate.dao.ScheduleSQLDAOImpl", "com.syncsort.dp.xsb.persistence.dto.ScheduleDTO", "inDTO", "", "java.lang.Long"), 60);
        createXJp = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("2", "createX", "com.seldevel.ecx.persistence.hibernate.dao.ScheduleSQLDAOImpl", "com.syncsort.dp.xsb.persistence.dto.ScheduleDTO", "inDTO", "", "java.lang.Long"), 73);
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the erased cast lets any
        // Throwable, checked or not, be thrown unchanged. The RuntimeException return type lets
        // callers write throw rethrow(t), ending the path for the compiler.
        throw (T) thrown;
    }

    /**
     * The closure createX hands to the transaction aspect. run takes the DAO from args[0] and the
     * DTO from state slot 1, and its result becomes createX's return value.
     */
    static class CreateXClosure extends AroundClosure {

        public CreateXClosure(Object[] state) {
            super(state);
        }

        public Object run(Object[] args) {
            Object[] state = this.state;
            return ScheduleSQLDAOImpl.createXImpl((ScheduleSQLDAOImpl) args[0], (ScheduleDTO) state[1]);
        }
    }

    /**
     * The closure find hands to the transaction aspect. It reads the id from state slot 1, and
     * findImpl throws instead of returning null.
     */
    static class FindClosure extends AroundClosure {

        public FindClosure(Object[] state) {
            super(state);
        }

        public Object run(Object[] args) {
            Object[] state = this.state;
            return ScheduleSQLDAOImpl.findImpl((ScheduleSQLDAOImpl) args[0], (Long) state[1]);
        }
    }

    /**
     * The closure updateX hands to the transaction aspect. It reads the DTO from state slot 1 and
     * returns null, because the update has no result.
     */
    static class UpdateXClosure extends AroundClosure {

        public UpdateXClosure(Object[] state) {
            super(state);
        }

        public Object run(Object[] args) {
            Object[] state = this.state;
            ScheduleSQLDAOImpl.updateXImpl((ScheduleSQLDAOImpl) args[0], (ScheduleDTO) state[1]);
            return null;
        }
    }
}
